/*
 * Declares the equality test that the queue gives to each play mode through attach.
 */
package app.player4;

public interface ItemEquality {

    boolean isEqual(Object left, Object right);
}
