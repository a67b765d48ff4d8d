// Plain stand-in for the one-click sign-in service's auth page config (not the vendor's code).
// The stand-in shows no auth page, so the builder accepts the app's settings and ignores them.
package com.geetest.onelogin.config;

import android.graphics.Typeface;

public class OneLoginThemeConfig {

    public static class Builder {
        public Builder setDialogTheme(boolean dialog, int width, int height, int x, int y, boolean bottom, boolean webDialog) {
            return this;
        }

        public Builder setAuthBGImgPath(String path) {
            return this;
        }

        public Builder setStatusBar(int color, int navColor, boolean lightColor) {
            return this;
        }

        public Builder setAuthNavLayout(int color, int height, boolean hidden, boolean transparent) {
            return this;
        }

        public Builder setAuthNavTextView(String text, int color, int size, boolean hidden, String webText, int webColor, int webSize) {
            return this;
        }

        public Builder setAuthNavReturnImgView(String path, int width, int height, boolean hidden, int offsetX) {
            return this;
        }

        public Builder setLogoImgView(String path, int width, int height, boolean hidden, int offsetY, int offsetYB, int offsetX) {
            return this;
        }

        public Builder setSloganView(int color, int size, int offsetY, int offsetYB, int offsetX) {
            return this;
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetYB, int offsetX) {
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY, int offsetYB, int offsetX) {
            return this;
        }

        public Builder setLogBtnLayout(String image, String uncheckedImage, int width, int height, int offsetY, int offsetYB, int offsetX) {
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            return this;
        }

        public Builder setLogBtnLoadingView(String image, int width, int height, int offsetRight) {
            return this;
        }

        public Builder setPrivacyCheckBox(String unchecked, String checked, boolean isChecked, int width, int height) {
            return this;
        }

        public Builder setPrivacyCheckBox(String unchecked, String checked, boolean isChecked, int width, int height, int offsetY) {
            return this;
        }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetYB, int offsetX, boolean hideCheckBox) {
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return this;
        }

        public Builder setPrivacyClauseViewTypeface(Typeface baseTypeface, Typeface clauseTypeface) {
            return this;
        }

        public Builder setPrivacyClauseTextStrings(String... texts) {
            return this;
        }

        public Builder setPrivacyAddFrenchQuotes(boolean add) {
            return this;
        }

        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig();
        }
    }
}
