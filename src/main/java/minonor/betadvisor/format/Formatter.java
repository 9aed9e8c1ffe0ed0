/*
 * Turns double values into display strings, with one method per kind of figure the app shows.
 */
package minonor.betadvisor.format;

public interface Formatter {
	
	String formatCurrency(double value);
	
	String formatCurrencyWithSign(double value);
	
	String formatOdds(double value);
	
	String formatStake(double value);
	
	String formatDouble(double value);
	
	String formatDoubleWithSign(double value);
	
}
