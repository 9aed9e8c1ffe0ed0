package minonor.betadvisor.model;

/**
 * Campi per l'ordinamento.
 */
public enum TipSortField {
    
  EVENT_DATE;
  
}
