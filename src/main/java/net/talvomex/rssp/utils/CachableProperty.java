package net.talvomex.rssp.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for JavaBean getters and fluent getters, which returns zero or more cache-able entities.
 */
@Retention (RetentionPolicy.RUNTIME)
@Target (value = ElementType.METHOD)
public @interface CachableProperty
{
}
