/*
 * Runs one QuickQuery through a JpaDao twice: first to count all matches, then limited to a single
 * page. Page numbers and offsets are derived from those values, with pages numbered from 1.
 */
package net.talvomex.rssp.db;

import java.util.List;

public class Paginator<T> {
    private List<T> page;
    private Integer resultsPerPage;
    private Integer offset;
    private Long totalRecords;

    /**
     * Example: page 3 at 20 per page gives offset 40, so rows 41 to 60 are fetched. The count runs
     * before the limit and offset are set on the query object, so it counts every match.
     * resultsPerPage must be positive, because currentPage divides by it.
     */
    public Paginator(QuickQuery query, int page, int resultsPerPage, JpaDao<T> dao) {
        this.totalRecords = dao.count(query);
        this.offset = (page -1) * resultsPerPage;
        this.resultsPerPage = resultsPerPage;
        query.setLimit(resultsPerPage);
        query.setOffset(offset);
        this.page = dao.find(query);
    }

    public Long getTotalRecords() {
        return totalRecords;
    }

    //alias of currentPage() for bean-style access
    public Integer getCurrentPage() {
        return currentPage();
    }

    public Integer getResultsPerPage() {
        return resultsPerPage;
    }

    public List<T> getPage() {
        return page;
    }

    public List<T> results() {
        return page;
    }

    public long totalPages() {
        // Example: 45 records at 20 per page gives ceil(2.25), which is 3 pages. With 0 records
        // there are 0 pages, so hasNext is false.
        return Double.valueOf(Math.ceil((double)totalRecords / resultsPerPage)).intValue();
    }

    public int currentPage() {
        return (offset / resultsPerPage) + 1;
    }

    public boolean hasNext() {
        return currentPage() < totalPages();
    }

    public Integer nextPage() {
        return hasNext() ? currentPage() + 1 : null;
    }

    /**
     * On the last page the current offset is returned instead of an offset past the end.
     */
    public Integer nextOffset() {
        return hasNext() ? offset + resultsPerPage : offset;
    }

    public boolean hasPrevious() {
        return currentPage() > 1;
    }

    public Integer previousPage() {
        int current = currentPage();
        return hasPrevious() ? current - 1 : null;
    }

    public Integer previousOffset() {
        return hasPrevious() ? offset - resultsPerPage : offset;
    }
}
