package com.samsung.android.sdk.friends.fsh;

/**
 * This class represents the response for a request.
 */
public abstract class FshResponse {

    private final String accessoryId;

    @FshResponseCode private final int responseCode;

    private final FshResponseDetail responseDetail;

    /**
     * Package-private, so only subclasses in this package create responses. This constructor
     * always leaves responseDetail null.
     */
    FshResponse(String accessoryId, @FshResponseCode int responseCode) {
        this.accessoryId = accessoryId;
        this.responseCode = responseCode;
        this.responseDetail = null;
    }

    /**
     * Gets the identifier of accessory.
     *
     * @return the identifier of accessory.
     */
    public String getAccessoryId() {
        return accessoryId;
    }

    /**
     * Checks if the request succeeds.
     * @return true if it is successful, false otherwise.
     */
    public boolean isSuccessful() {
        // Only code 1 counts as success; every other response code makes this false.
        return responseCode == 1;
    }

    /**
     * Returns the response code for the request, one of the constants in {@link FshResponseCode}.
     *
     * @return the request result.
     */
    public @FshResponseCode int getResponseCode() {
        return responseCode;
    }

    /**
     * Returns the response details
     * @return the response details
     * @see FshResponseDetail
     */
    public FshResponseDetail getResponseDetail() {
        // Null for any response built through the constructor above.
        return responseDetail;
    }
}
