package net.talvomex.gui.table.filter; public interface SQLFilter { String getWhereClause(String aColumnIdentifier); }
