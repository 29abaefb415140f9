package config;

import java.util.List;

/** Gson form of pref "tell_friends_url": the invite link, per language. */
public class InviteUrlConfig {
    public String defaultUrl;
    public List<Url> urls;

    public static class Url {
        public String lang;
        public String url;
    }
}
