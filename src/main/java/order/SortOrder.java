/*
 * Each constant carries the literal string that getValue returns for the order parameter.
 */
package order;

/**
 * Sort order of a list request, sent as the order parameter.
 */
public enum SortOrder {
    ID_ASC("id_asc"), ID_DESC("id_desc");

    private final String value;

    SortOrder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
