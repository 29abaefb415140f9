package config;

/** Gson form of pref "invite_friends": the invite message. */
public class InviteTextConfig {
    public String title;
    public String description;
}
