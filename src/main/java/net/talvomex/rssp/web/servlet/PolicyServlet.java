/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package net.talvomex.rssp.web.servlet;

public class PolicyServlet {}
