// Stand-in of the form platform (kd.bos), not the platform: one error of an operation.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {
    private final Object pkValue;
    private ErrorLevel level;
    private String message;
    private String title;

    /**
     * The error code is dropped in this stub, while the platform's error info keeps it.
     */
    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
        this.level = level;
        this.pkValue = pkValue;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
