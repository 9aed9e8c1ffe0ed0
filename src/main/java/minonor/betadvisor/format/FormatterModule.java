/*
 * Builds the app's single Formatter from string resources. A locale code chooses the decimal and
 * grouping symbols, and six pattern resources define the DecimalFormats. The result is created
 * once in the constructor and bound by instance, so all injections share it.
 */
package minonor.betadvisor.format;

import android.content.Context;

import com.google.inject.Binder;

import it.fennozo.util.Strings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import minonor.betadvisor.R;

public class FormatterModule implements com.google.inject.Module {
	
	private static final Locale DEFAULT_LOCALE = Locale.US;
	
	private final Formatter formatter;
	
	public FormatterModule(Context context) {
		// A code such as "it_it" becomes language "it" and country "IT", while "en" yields country
		// "". A code like "_" splits to an empty array, so locale stays null and falls back to US.
		Locale locale = null;
		String localeCode = context.getString(R.string.format_locale);
		
		if (Strings.isNotEmpty(localeCode)) {
			String[] chunks = localeCode.split("_");
			
			if (chunks!=null && chunks.length>0) {
				String language = chunks[0].toLowerCase();
				String country = chunks.length>1 ? chunks[1].toUpperCase() : "";
				
				locale = new Locale(language, country);
			}
		}
		
		if (locale==null) {
			locale = DEFAULT_LOCALE;
		}
		
		// Patterns come from resources, but separators come from these locale symbols. For
		// example, #,##0.0 prints 1,234.5 under US and 1.234,5 under Italy.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
		
		DecimalFormat currencyFormatter = new DecimalFormat(context.getString(R.string.format_currency), symbols);
		DecimalFormat currencyWithSignFormatter = new DecimalFormat(context.getString(R.string.format_currency_with_sign), symbols);
		DecimalFormat oddsFormatter = new DecimalFormat(context.getString(R.string.format_odds), symbols);
		DecimalFormat stakeFormatter = new DecimalFormat(context.getString(R.string.format_stake), symbols);
		DecimalFormat doubleFormatter = new DecimalFormat(context.getString(R.string.format_double), symbols);
		DecimalFormat doubleWithSignFormatter = new DecimalFormat(context.getString(R.string.format_double_with_sign), symbols);
		
		formatter = new FormatterImpl(currencyFormatter, currencyWithSignFormatter, oddsFormatter, stakeFormatter, doubleFormatter, doubleWithSignFormatter);
	}
	
	@Override
	public void configure(Binder binder) {
		binder.bind(Formatter.class).toInstance(formatter);
	}
	
}
