package tooltip;

/** Shows a tooltip's popup on its root view (posted there, so it runs on the UI thread). */
public class FpsHintTask implements Runnable {
    public final Tooltip tooltip;

    public FpsHintTask(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void run() {
        if (!tooltip.dismissed && tooltip.rootView.getWindowToken() != null) {
            tooltip.show();
        }
    }
}
