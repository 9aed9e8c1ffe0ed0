/*
 * Implements Formatter by delegating each method to its own DecimalFormat, all six supplied
 * through the constructor. The class is package-private, so it can only be built from within this
 * package, as FormatterModule does.
 */
package minonor.betadvisor.format;

import java.text.DecimalFormat;

class FormatterImpl implements Formatter {
	
	private final DecimalFormat currencyFormatter;
	private final DecimalFormat currencyWithSignFormatter;
	private final DecimalFormat oddsFormatter;
	private final DecimalFormat stakeFormatter;
	private final DecimalFormat doubleFormatter;
	private final DecimalFormat doubleWithSignFormatter;
	
	/**
	 * Parameters map one-to-one onto the fields by position. All six share one type, so swapping
	 * two would compile but send values through the wrong pattern.
	 */
	public FormatterImpl(
			DecimalFormat currencyFormatter,
			DecimalFormat currencyWithSignFormatter,
			DecimalFormat oddsFormatter,
			DecimalFormat stakeFormatter,
			DecimalFormat doubleFormatter,
			DecimalFormat doubleWithSignFormatter
	) {
		
		this.currencyFormatter = currencyFormatter;
		this.currencyWithSignFormatter = currencyWithSignFormatter;
		this.oddsFormatter = oddsFormatter;
		this.stakeFormatter = stakeFormatter;
		this.doubleFormatter = doubleFormatter;
		this.doubleWithSignFormatter = doubleWithSignFormatter;
		
	}
	
	@Override
	public String formatCurrency(double value) {
		return currencyFormatter.format(value);
	}
	
	@Override
	public String formatCurrencyWithSign(double value) {
		// Whether a sign appears depends only on the pattern passed in for this field; the code
		// treats it like any other format.
		return currencyWithSignFormatter.format(value);
	}
	
	@Override
	public String formatOdds(double value) {
		return oddsFormatter.format(value);
	}
	
	@Override
	public String formatStake(double value) {
		return stakeFormatter.format(value);
	}
	
	@Override
	public String formatDouble(double value) {
		return doubleFormatter.format(value);
	}
	
	@Override
	public String formatDoubleWithSign(double value) {
		return doubleWithSignFormatter.format(value);
	}
	
}
