/*
 * Checked exception that carries an error code, the class and method where it arose, a
 * description, and a stack trace captured as text at construction. Constructors that receive a
 * cause record that cause's trace; the others record their own. When no description is given, the
 * long constructors look the code up through SIAError.
 */
package es.cylenia.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SIAException extends Exception {
    private String msCodigoError = "";
    private String msDetalles = "";
    private String msPila = "";
    private String siaClass = "";
    private String msMetodoError = "";

    public SIAException() {
        msPila = getStackTrace(this);
    }

    /**
     * Only the trace of e is kept; code, class, method and description stay empty until the
     * setters fill them, as SIAUtils does.
     */
    public SIAException(Exception e) {
        msPila = getStackTrace(e);
    }

    public SIAException(String code) {
        msCodigoError = code;
        msPila = getStackTrace(this);
    }

    public SIAException(Exception exception, String code, String _class, String method, String description) {
        msPila = getStackTrace(exception);
        setErrorCode(code);
        setErrorClass(_class);
        setMethod(method);
        if (description != null) {
            setDescription(description);
        } else {
            // Joins the looked-up text for the code with the cause's message, as in
            // "<description>. <message>"; a null message appears as the word null.
            setDescription(SIAError.getDescription(code) + ". " + exception.getMessage());
        }
    }

    public SIAException(Exception exception, String code, String _class, String method) {
        this(exception, code, _class, method, null);
    }

    public SIAException(String code, String _class, String method, String description) {
        msPila = getStackTrace(this);
        setErrorCode(code);
        setErrorClass(_class);
        setMethod(method);
        if (description != null) {
            setDescription(description);
        } else {
            setDescription(SIAError.getDescription(code) + ".");
        }
    }

    /**
     * Prints the trace into an in-memory writer and returns everything it holds as one string.
     */
    static public String getStackTrace(Exception e) {
        StringWriter outErr = new StringWriter();
        PrintWriter pw = new PrintWriter(outErr, true);
        e.printStackTrace(pw);
        return outErr.getBuffer().toString();
    }

    public String getErrorClass() {
        return siaClass;
    }

    public String getErrorCode() {
        return msCodigoError;
    }

    public String getDescription() {
        return msDetalles;
    }

    public String getMethod() {
        return msMetodoError;
    }

    public String getStack() {
        return msPila;
    }

    public void setErrorClass(String pclass) {
        siaClass = pclass;
    }

    public void setErrorCode(String code) {
        msCodigoError = code;
    }

    public void setDescription(String description) {
        msDetalles = description;
    }

    public void setMethod(String method) {
        msMetodoError = method;
    }

}
