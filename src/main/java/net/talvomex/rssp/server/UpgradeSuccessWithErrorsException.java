package net.talvomex.rssp.server;

/**
 * Upgrade completed successfully, with errors.
 */
public class UpgradeSuccessWithErrorsException extends Throwable {
}
