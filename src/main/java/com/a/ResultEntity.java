/*
 * Holds the outcome of one evaluation as plain mutable fields, with no validation. errId and error
 * have both getters and setters; the id fields and the raw result JSON are only written through
 * setters in the code shown.
 */
package com.a;

/**
 * 一次评测结束时的结果（错误码、错误信息、各个 id 和原始结果 JSON）
 */
public class ResultEntity {
    private int errId;
    private String error;
    private String tokenId;
    private String applicationId;
    private String recordId;
    private String requestId;
    /**
     * Raw result text is stored as given and is not parsed here.
     */
    private String result;

    public int getErrId() {
        return errId;
    }

    public void setErrId(int errId) {
        this.errId = errId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
