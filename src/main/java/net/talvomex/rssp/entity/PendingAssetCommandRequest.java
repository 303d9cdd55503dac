package net.talvomex.rssp.entity;

/**
 * Wraps up a request for the commands still pending on assets.
 */
public class PendingAssetCommandRequest implements UpdateRequest
{
}
