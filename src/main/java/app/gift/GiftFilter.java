package app.gift;

import java.util.List;

/**
 * Brings the installed flags of gift wall entries up to date; returns the entries whose flag
 * changed.
 */
public interface GiftFilter {
    /**
     * The returned list holds only those entries of list whose flag changed.
     */
    List refreshGiftStates(List list);
}
