// Stand-in for the helper SDK's accessor of its instance.
package com.telriro.premiumhelper;

public class f_2 {
    public static class a_2 {
        public static PremiumHelper a() {
            return PremiumHelper.getInstance();
        }
    }
}
