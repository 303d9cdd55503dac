package net.talvomex.rssp.entity;

/**
 * Wraps up a request for the commands still pending on agents.
 */
public class PendingSensorCommandRequest implements UpdateRequest
{
}
