package minonor.betadvisor.ui;

/**
 * Listener per la selezione dei servizi tipster
 */
public interface OnTipsterSelectListener {
	public void onTipsterSelect(String tipsterName, int position);
}
