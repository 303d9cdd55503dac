/*
 * Names the scopes an object can be used in, each tied to a lowercase text name that toString
 * returns and findByName matches. The static helpers work on objects that expose their scopes
 * through UsageScopedObject. The isInUsageScope overloads test for any shared scope, and getCommon
 * intersects the scopes of a whole list.
 */
package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum UsageScope
{
    AGENT("agent"), GROUP("group"), REPOSITORY_GROUP("repository_group"), REPOSITORY("repository"),
    SITE("site"), AGENT_BUILD("agentbuild");

    private String name;

    UsageScope( String value )
    {
        name = value;
    }

    public String toString()
    {
        return name;
    }

    public static UsageScope findByName( String value )
    {
        // Lowering the input makes the match case-insensitive. For example, "AgentBuild" finds
        // AGENT_BUILD, while "agent_build" matches no name and yields null.
        value = value.toLowerCase();
        for ( UsageScope scope : UsageScope.values() ) {
            if ( scope.name.equals( value ) )
                return scope;
        }

        return null;
    }

    public static final UsageScope[] DEPLOYABLE_SCOPES = { REPOSITORY_GROUP, GROUP, AGENT };
    public static final UsageScope[] REPOSITORY_SCOPES = { REPOSITORY, SITE };

    public static boolean isInUsageScope( UsageScopedObject obj1, UsageScopedObject obj2 )
    {
        return isInUsageScope( obj1, obj2.getUsageScopes() );
    }

    public static boolean isInUsageScope( UsageScopedObject obj1, List<UsageScope> obj2 )
    {
        // True when at least one scope is shared, so an empty list on either side gives false.
        return !Collections.disjoint( obj1.getUsageScopes(), obj2 );
    }

    public static boolean isInUsageScope( UsageScopedObject obj1, UsageScope... obj2 )
    {
        return isInUsageScope( obj1, Arrays.asList( obj2 ) );
    }

    public static List<UsageScope> getCommon( List<? extends UsageScopedObject> scopeObjects )
    {
        List<UsageScope> resultList = null;
        for ( UsageScopedObject obj : scopeObjects ) {
            if ( resultList == null ) {
                resultList = new ArrayList<UsageScope>( obj.getUsageScopes() );
                continue;
            }
            resultList.retainAll( obj.getUsageScopes() );
        }
        
        // An empty input gives an immutable empty list. Otherwise the result is a fresh copy of
        // the first object's scopes, trimmed to those every later object also has.
        return resultList == null ? Collections.<UsageScope>emptyList() : resultList;
    }
}
