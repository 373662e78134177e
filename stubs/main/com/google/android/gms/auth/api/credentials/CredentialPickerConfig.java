/* Stand-in for Google Play services' credential picker settings. */
package com.google.android.gms.auth.api.credentials;

/**
 * The hint picker here reads neither setting, so neither affects what it shows.
 */
public final class CredentialPickerConfig {
    final boolean showCancelButton;
    final int prompt;

    private CredentialPickerConfig(Builder builder) {
        showCancelButton = builder.showCancelButton;
        prompt = builder.prompt;
    }

    public static class Builder {
        private boolean showCancelButton = true;
        private int prompt;

        public Builder setShowCancelButton(boolean showCancelButton) {
            this.showCancelButton = showCancelButton;
            return this;
        }

        public Builder setPrompt(int prompt) {
            this.prompt = prompt;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(this);
        }
    }
}
