package w6;

/** Stand-in for the consent SDK's request parameters (Google's User Messaging Platform). */
public class d_2 {
    final boolean tagForUnderAgeOfConsent;

    private d_2(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    /** Builder of the parameters. */
    public static class a_2 {
        private boolean tagForUnderAgeOfConsent;

        public a_2 c(boolean tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public d_2 a() {
            return new d_2(tagForUnderAgeOfConsent);
        }
    }
}
