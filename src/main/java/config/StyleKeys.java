package config;

/** The attributes of a style in the styles XML, each also a preference key and a string. */
public final class StyleKeys {
    public static final String[] ATTRIBUTES = {"THETA", "drying_rate", "init_mass", "diffusion",
            "vector_field_influence", "mouse_vel_influence", "draw_using_mass", "vf_fun", "cc_fun"};
}
