/*
 * Maps indexes between the flat list and a transformed (displayed) list, in both directions.
 */
package app.widget2;

public interface IndexMapper {
    int mapForward(int index);

    int mapBackward(int index);
}
