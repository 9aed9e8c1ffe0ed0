/*
 * Enumerates three sort keys: yield rate, number of tips and win rate.
 */
package minonor.betadvisor.model;

public enum TipsterSortField {

    YIELD_RATE,

    NUMBER_OF_TIPS,

    WIN_RATE

}
