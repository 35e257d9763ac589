package com.lanrefen.commons.util;

/**
 * Checked exception carrying a numeric result code and a description.
 */
public class JsztException extends Exception {


    private static final long serialVersionUID = -785962486716196748L;

    private int resultCode;
    private String description = null;

    /**
     * constructor method
     */
    public JsztException() {
        super();
        // Only this constructor sets the code to -1 and a fixed description.
        description = "TrafficException Inner Exception";
        this.resultCode = -1;

    }

    /**
     * constructor method
     *
     * @param _description
     */
    public JsztException(String _description) {
        // Here and in the next constructor, resultCode stays 0 and getDescription returns null,
        // although getMessage holds the text.
        super(_description);
    }

    /**
     * constructor method
     *
     * @param _description
     * @param _org
     */
    public JsztException(String _description, Throwable _org) {
        super(_description, _org);
    }

    /**
     * constructor method
     *
     * @param _resultCode
     * @param _description
     */
    public JsztException(int _resultCode, String _description) {
        super(_description);
        // With a code given, the description is the same text as the message.
        this.description = _description;
        this.resultCode = _resultCode;
    }

    /**
     * constructor method
     *
     * @param _resultCode
     * @param _description
     * @param _org
     */
    public JsztException(int _resultCode, String _description, Throwable _org) {
        super(_description, _org);
        this.description = _description;
        this.resultCode = _resultCode;
    }

    /**
     * @return the resultCode
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }
}
