package in.tank.corp.proximity.util;

/**
 * Stand-in for the Play billing result: a response code, 0 for success.
 */
public class IabResult {

    private final int response;

    /**
     * Code only; the real result also carries a message.
     */
    public IabResult(int response) {
        this.response = response;
    }

    public boolean isFailure() {
        return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
