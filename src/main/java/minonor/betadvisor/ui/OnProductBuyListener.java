package minonor.betadvisor.ui;

import java.util.List;

import minonor.betadvisor.model.Product;

/**
 * Listener per il pulsante acquista sui piani di pagamento
 */
public interface OnProductBuyListener {
	/**
	 * Chiamato al click del pulsante acquista sul piano di pagamento
	 * @param product prodotto selezionato
	 * @param availableProducts lista dei prodotti acquistabili
	 */
	public void onBuyProduct(Product product, List<? extends Product> availableProducts);
}
