package base;

import androidx.appcompat.app.AppCompatActivity;

/** The AppCompat root of the app's screens. */
public class HostActivity extends AppCompatActivity {
}
