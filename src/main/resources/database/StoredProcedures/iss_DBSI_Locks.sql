-- The "Locks" database report: the open transactions of the database server (state, start, thread, the locks
-- they hold and the transaction each waits for), then the lock waits.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_Locks ()
BEGIN
    SELECT CAST(t.trx_id AS CHAR(32)) AS TransactionID, CAST(t.trx_state AS CHAR(32)) AS State, t.trx_started AS Started,
           t.trx_mysql_thread_id AS ThreadID, t.trx_rows_locked AS RowsLocked, t.trx_tables_locked AS TablesLocked,
           CAST(t.trx_operation_state AS CHAR(64)) AS Operation, CAST(t.trx_query AS CHAR(255)) AS Query
        FROM information_schema.INNODB_TRX t
        ORDER BY t.trx_started;
    SELECT CAST(w.requesting_trx_id AS CHAR(32)) AS WaitingTransaction,
           CAST(w.requested_lock_id AS CHAR(128)) AS RequestedLock,
           CAST(w.blocking_trx_id AS CHAR(32)) AS BlockingTransaction,
           CAST(w.blocking_lock_id AS CHAR(128)) AS BlockingLock
        FROM information_schema.INNODB_LOCK_WAITS w;
END
GO
