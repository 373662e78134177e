/* Stand-in for Google Play services' credential hint request. */
package com.google.android.gms.auth.api.credentials;

public final class HintRequest {
    final CredentialPickerConfig pickerConfig;
    final boolean emailAddressIdentifierSupported;

    private HintRequest(Builder builder) {
        pickerConfig = builder.pickerConfig;
        emailAddressIdentifierSupported = builder.emailAddressIdentifierSupported;
    }

    public static class Builder {
        private CredentialPickerConfig pickerConfig;
        private boolean emailAddressIdentifierSupported;

        public Builder setHintPickerConfig(CredentialPickerConfig pickerConfig) {
            this.pickerConfig = pickerConfig;
            return this;
        }

        /**
         * Only this flag reaches the picker here; without it the local chooser cancels at once.
         */
        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            this.emailAddressIdentifierSupported = supported;
            return this;
        }

        public HintRequest build() {
            return new HintRequest(this);
        }
    }
}
