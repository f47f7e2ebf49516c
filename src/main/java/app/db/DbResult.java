/*
 * Holder for a DbAction's return value; it stays null when the action failed.
 */
package app.db;

public class DbResult {
    private Object result;

    public DbResult() {
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
