package minonor.betadvisor.model;

import java.util.List;

/**
 * A page of a list served by the web services.
 *
 * @param <T> Type of the listed items.
 */
public class PagedData<T> {

    private List<T> data;
    private int currentPage = 1;
    private int numberOfPages = 1;

    public PagedData() {
    }

    public PagedData(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }
}
