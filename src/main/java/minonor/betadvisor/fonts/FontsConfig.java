/*
 * Holds the three typefaces used for titles, sections and content. The fields are final, so an
 * instance never changes after construction and can be shared freely.
 */
package minonor.betadvisor.fonts;

import android.graphics.Typeface;

public class FontsConfig {

	private final Typeface titleFont;
	private final Typeface sectionFont;
	private final Typeface contentFont;
	
	public FontsConfig(Typeface titleFont, Typeface sectionFont, Typeface contentFont) {
		this.titleFont = titleFont;
		this.sectionFont = sectionFont;
		this.contentFont = contentFont;
	}
	
	public Typeface getTitleFont() {
		return titleFont;
	}
	
	public Typeface getSectionFont() {
		return sectionFont;
	}
	
	public Typeface getContentFont() {
		return contentFont;
	}
	
}
