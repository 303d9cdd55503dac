package net.talvomex.rssp.db;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Query;

import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.openjpa.persistence.OpenJPAQuery;

/**
 * Class used to conveniently and consistently build queries. 
 * 
 */
public class QuickQuery {

    private static final Logger logger = Logger.getLogger(QuickQuery.class);
    /**
     * Matches a bare "?" or a numbered "?N"; every match is renumbered in order of appearance, so
     * callers can write plain "?" placeholders.
     */
    private static final Pattern JPQL_PARAM_PATTERN = Pattern.compile("\\?\\d*");
    private String condition;
    private List<String> joins = new ArrayList<String>(1);
    /**
     * Starts empty so the first where() can append to it and addConditionAndLimits can loop over
     * it without a null check.
     */
    private Object[] params = new String[0];
    private String[] fields = new String[0];
    private List<String> orderBys;
    private String groupBy;
    private String having;
    private Integer limit = null;
    private Integer offset = null;
    private boolean distinct = false;
    /**
     * Keyed by class, so two target classes of the same type would share one alias.
     */
    private Map<Class, String> aliases;
    private String[] fetchGroups = new String[0];
    private List<Class> targetClasses = new ArrayList<Class>();

    /** 
     * Used when setting conditions to AND to existing conditions or OR to the existing conditions 
     *
     */
    public enum Operator {
       AND,
       OR
   };

    /**
     * Constructor which initializes the QuickQuery with the target class
     * 
     * @param clazz - the target query class.
     */
    public QuickQuery(Class clazz) {
       aliases = new HashMap<Class, String>();
       targetClasses.add(clazz);
    }

    /**
     * Adds a condition to the query.
     * 
     * @param condition - the JPQL query condition
     * @param operator - the operator to apply when adding to the existing condition
     * @param params - params which fill the ?1. ?2 positions in the condition.
     * 
     * @return - pointer to QuickQuery for fluency
     */
    public QuickQuery where(String condition, Operator operator, Object... params) {
        // The first condition takes the caller's varargs array as is; later conditions copy both
        // arrays into a new one.
        if (this.condition == null) {
            this.condition = condition;
            this.params = params;
        } else {
            // Each side is wrapped in parentheses so an OR inside an earlier condition cannot bind
            // across the new operator, e.g. "(a OR b) AND ( c )".
            this.condition = "("+this.condition+") "+ operator.toString()+ " ( " + condition + " )";
            // Parameters stay in the order their conditions were added, which matches the
            // left-to-right renumbering in formatConditionString.
            Object[] newParams = new Object[this.params.length + params.length];

            System.arraycopy(this.params, 0, newParams, 0, this.params.length);
            System.arraycopy(params, 0, newParams, this.params.length, params.length);

            this.params = newParams;
        }
        return this;
    }

    /**
     * Adds a condition to the query using the AND operator by default
     * 
     * @param condition - the JPQL query condition
     * @param params - params which fill the ?1. ?2 positions in the condition.
     * 
     * @return - pointer to QuickQuery for fluency
     */
    public QuickQuery where(String condition, Object... params) {
        return where(condition, Operator.AND, params);
    }

    /** 
     * Adds a where IN condition to the query 
     * 
     * @param attribute - the attribute in which to compare to the "IN" clause
     * @param collection - the list of parameters for the IN which is filled with the ?1 parameter
     * @param operator - operator to use to join conditions
     * 
     * @return - pointer to QuickQuery for fluency
     */
    public QuickQuery whereIn(String attribute, Collection collection, Operator operator) {
        // A null or empty collection never reaches the IN clause; the single "?" is bound to the
        // whole collection as one parameter.
        if (collection != null && !collection.isEmpty()) {
            return where(attribute + " IN ( ? )", operator , collection);
        }
        //empty where in == sql failure, we want select to return nothing
        return where("1 = 0", operator);
    }

    /** 
     * Adds a where IN condition to the query using AND operator
     * 
     * @param attribute - the attribute in which to compare to the "IN" clause
     * @param collection - the list of parameters for the IN which is filled with the ?1 parameter
     * 
     * @return - pointer to QuickQuery for fluency
     */
    public QuickQuery whereIn(String attribute, Collection collection) {
        return whereIn(attribute, collection, Operator.AND);
    }

    /**
     * Adds a where EQUALS condition to the query.  If the value is null, the condition will be "is null"
     * 
     * @param field - the field to which a condition will be added for
     * @param value - the value to which the field must be equal to
     * 
     * @return - pointer to QuickQuery for fluency
     */
    public QuickQuery whereEquals(String field, Object value) {
        if (value == null) {
            // Binding null to "= ?" would never match in SQL, so a null value becomes an "is null"
            // test with no parameter.
            return where(field + " is null");
        } else {
            return where(field + " = ?", value);
        }
    }

    /**
     * Add the fetch plan for the query.  This is essentially the same thing as
     * calling:
     * 
     * query.getFetchPlan().addFetchGroup('fetch_group_name')
     * 
     * 
     * @param fetchGroups - the fetch group to add to the fetch plan
     * @return - a pointer back to the QuickQuery for fluency 
     */
    public QuickQuery addFetchGroup(String ... fetchGroups) {
        List<String> groupList = new ArrayList<String>();
        // Null or empty group names are dropped, and a null varargs array adds nothing.
        for (int i=0; fetchGroups != null && i < fetchGroups.length; i++) {
            String fetchGroup = fetchGroups[i];
            if (fetchGroup != null && fetchGroup.length() > 0) {
                groupList.add(fetchGroup);
            }
        }
        if (groupList.size() > 0) {
            this.fetchGroups =
                concatArray(this.fetchGroups, groupList.toArray(new String[0]));
        }
        return this;
    }

    /**
     * Add the fields to the query.  The fields will be left join fetched upon creation of the query.
     * 
     * @param fields - the fields to fetch
     * 
     * @return - a pointer to the QuickQuery for fluency
     */
    public QuickQuery include(String ... fields) {
        this.fields = concatArray(this.fields, fields);
        return this;

    }

    /** 
     * Add a table to effectively perform an "inner join" on the existing query.
     * 
     * @param clazz - the target class in which to effectively "join on" 
     * @param alias - optional alias which can be used to denote the join
     * 
     * @return - a pointer to the QuickQuery for fluency
     */
    public QuickQuery addTargetClass(Class clazz, String alias) {
        targetClasses.add(clazz);
        if (alias != null) {
            aliases.put(clazz, alias);
        }
        return this;
    }

    private String[] concatArray(String[] oldValues, String... newValues) {
        // When the old array is empty the new array is returned itself rather than copied.
        if (oldValues.length > 0) {
            String[] newFields = new String[oldValues.length + newValues.length];
            
            System.arraycopy(oldValues, 0, newFields, 0, oldValues.length);
            System.arraycopy(newValues, 0, newFields, oldValues.length, newValues.length);

            return newFields;
        } else {
            return newValues;
        }
    }

    /**
     * Specify the order by statements for the query as per JPQL specifications
     * 
     * @param order - the order by statement
     * 
     * @return - a pointer to the QuickQuery for fluency
     */
    public QuickQuery orderBy(String order) {
        if (orderBys == null) {
            orderBys = new ArrayList<String>(2);
        }
        orderBys.add(order);
        return this;
    }

    /**
     * Specify the group by statements for the query as per JPQL specifications
     * 
     * @param group - the group by statement
     * 
     * @return - a pointer to the QuickQuery for fluency
     */
    public QuickQuery groupBy(String group) {
        groupBy = group;
        return this;
    }

    /**
     * Returns only "DISTINCT" results.  Adds the "distinct" keyword to the query/count
     * 
     * @return - a pointer to the QuickQuery for fluency
     */
    public QuickQuery distinct() {
        distinct = true;
        return this;
    }

    /**
     * Allows developer to override the alias to be used in the query.
     * Otherwise, alias will be the class name converted to camel
     * case (eg. InterestRateQuote = interestRateQuote)
     * 
     * @param alias - a string alias which to use as the query class reference
     * 
     * @return - a pointer to the QuickQuery for fluency
     */
    public QuickQuery alias(String alias) {
        //only the primary target class gets this alias
        aliases.put(targetClasses.get(0), alias);
        return this;
    }

    /**
     * Creates a JPA Query from the QuickQuery settings using the EntityManager.
     * 
     * @param entityManager - JPA entity manager
     * 
     * @return - newly created JPA Query object
     */
    public Query toQuery(EntityManager entityManager) {
        if (distinct) {
            Query query = entityManager.createQuery(
                toQueryString("distinct " + this.getAlias(), true));
            // The cast requires the EntityManager to be an OpenJPA one; any other provider fails
            // here with a ClassCastException.
            addFetchGroups((OpenJPAQuery)query);

            return addConditionAndLimits(query);
        } else {
            Query query = entityManager.createQuery(
                toQueryString(getAlias(), true));
            addFetchGroups((OpenJPAQuery)query);

            return addConditionAndLimits(query);
        }
    }

    private void addFetchGroups(OpenJPAQuery query) {
        for (String fetchGroup: this.fetchGroups) {
            query.getFetchPlan().addFetchGroup(fetchGroup);
        }
    }

    /**
     * Returns an aggregate count result set from a count query which is created from the JPQL constructed from
     * the QuickQuery settings
     * 
     * @param entityManager - JPA entity manager
     * 
     * @return - a query which is used to perform the JPQL count
     * 
     */
    public Query count(EntityManager entityManager) {
        String name = getAlias();

        // Extra target classes are listed in the select phrase, which a single count expression
        // cannot express.
        if (targetClasses.size() > 1) {
            throw new RuntimeException("You cannot call a count on a query with more than one target class ");
        }
        // Count queries skip fetch groups and left join fetches, since there are no entities to
        // load.
        if (distinct) {
            Query query = entityManager.createQuery(
                toQueryString(MessageFormat.format("count( distinct {0} )", name), false));
            return addConditionAndLimits(query);
        }
        Query query = entityManager.createQuery(
            toQueryString(MessageFormat.format("count( {0} )", name), false));
        return addConditionAndLimits(query);
    }

    public String getGroupBy() {
        return groupBy;
    }

    public String getHaving() {
        return having;
    }

    public QuickQuery having(String having) {
        this.having = having;
        return this;
    }

    public Integer getLimit() {
        return limit;
    }

    public QuickQuery setLimit(Integer limit) {
        this.limit = limit;
        return this;
    }

    public Integer getOffset() {
        return offset;
    }

    public QuickQuery setOffset(Integer offset) {
        this.offset = offset;
        return this;
    }

    public QuickQuery page(int page, int itemsPerPage) {
        this.limit = itemsPerPage;
        // Pages are 1-based: page 3 with 20 per page gives offset 40 and limit 20. Page 0 gives a
        // negative offset.
        this.offset = (page-1) * itemsPerPage;
        return this;
    }

    public QuickQuery join(String ... joins) {
        this.joins.addAll(Arrays.asList(joins));
        return this;
    }
    
    /**
     * Creates a query across a field on an object that is a OneToOne, ManyToOne, OneToMany, ManyToMany 
     *
     * @param obj - an entity object
     * @param field - the entity field on which query will run across
     * 
     * @return - the newly created query
     */
    public static QuickQuery across(Object obj, String field) {
        try {
            BeanInfo info = Introspector.getBeanInfo(obj.getClass());
            PropertyDescriptor[] props = info.getPropertyDescriptors();

            for (int i=0; i < props.length; i++) {
                Method readMethod = props[i].getReadMethod();
                // Only the property named field is queried: the entities in its Collection, or the
                // entity of its OneToOne/ManyToOne, as the object holds them.
                if (!props[i].getName().equals(field)) {
                    continue;
                }
                if (Collection.class.isAssignableFrom(readMethod.getReturnType())) {
                    Class clazz = getTypeInCollection(readMethod);
                    QuickQuery query = new QuickQuery(clazz);
                    return query.whereIn(query.getAlias(), (Collection)readMethod.invoke(obj));
                } else if (
                    readMethod.isAnnotationPresent(OneToOne.class) ||
                    readMethod.isAnnotationPresent(ManyToOne.class))
                {
                    QuickQuery query = new QuickQuery(readMethod.getReturnType());
                    return query.whereEquals(query.getAlias(), readMethod.invoke(obj));
                }
            }
            throw new IllegalArgumentException(obj.getClass().getName() + "." + field + " is not anotated or the return type is not a Collection.");

        } catch (IntrospectionException | ReflectiveOperationException ioe) {
            throw new RuntimeException(ioe.getMessage(), ioe);
        }
    }

    private static Class getTypeInCollection(Method readMethod) {
        // Throws ClassCastException if the collection's return type is a raw type rather than a
        // parameterized one.
        ParameterizedType type = (ParameterizedType)readMethod.getGenericReturnType();
        Type[] typeArgs = type.getActualTypeArguments();

        if (typeArgs.length > 0) {
            return (Class)type.getActualTypeArguments()[0];
        } else if (readMethod.isAnnotationPresent(OneToMany.class)) {
            OneToMany one2Many = readMethod.getAnnotation(OneToMany.class);
            return one2Many.targetEntity();
        } else if (readMethod.isAnnotationPresent(ManyToMany.class)) {
            ManyToMany many2Many = readMethod.getAnnotation(ManyToMany.class);
            return many2Many.targetEntity();
        }
        throw new IllegalArgumentException(readMethod.getName() + 
            " doesn't return a collection using genertic typing or it's not annotated with OneToMany.targetEntity or ManyToMany.targetEntity");
    }

    /**
     * Returns a JPQL query string built from the QuickQuery settings.
     * Used to create a JPA Query object.  This method will include the
     * fetch plan fields in the query string
     * 
     * @return - JPQL query string.
     */
    public String toQueryString() {
        return toQueryString(getAlias(), true);
    }

    private String toQueryString(String selectPhrase, boolean includeJoins) {
        String objName = getAlias();
        String aliasesPhrase = "";
        String targetClassesPhrase = "";
        if (targetClasses.size() > 1) {
            StringBuilder aliasesBuffer = new StringBuilder();
            StringBuilder targetClassesBuffer = new StringBuilder();

            // Index 0 is the primary class, written after "from"; the rest are appended as a
            // comma-separated list of "Class alias" entries.
            for (int i=1; i < targetClasses.size(); i++) {
                Class targetClass = targetClasses.get(i);
                String alias = getAlias(targetClass);
                aliasesBuffer.append(", " + alias);
                targetClassesBuffer.append(", " + targetClass.getName() + " " + alias);
            }
            aliasesPhrase = aliasesBuffer.toString();
            targetClassesPhrase = targetClassesBuffer.toString();
        }
        StringBuilder buffer = new StringBuilder(MessageFormat.format("select {0}{1} from ", selectPhrase, aliasesPhrase));
        buffer.append(MessageFormat.format("{0} {1} ", targetClasses.get(0).getName(), objName));

        if (!joins.isEmpty()) {
            // Inner joins come directly after the primary class, before the other target classes,
            // so a join path must start from the primary alias.
            buffer.append(StringUtil.join(StringUtil.collect("inner join {0}", joins), " "));
        }
        buffer.append(targetClassesPhrase);

        if (includeJoins) {
            //add fetch plans
            for (String fieldName : fields) {
                buffer.append(" ");
                buffer.append("left join fetch ");
                buffer.append(fieldName);
            }
        }

        if (condition != null) {
            buffer.append(" where ");
            buffer.append(formatConditionString(condition));
        }
        if (orderBys != null && orderBys.size() > 0) {
            buffer.append(" order by ");
            int i = 0;
            for (String order: orderBys) {
                // A comma goes after every entry except the last, e.g. "a, b ".
                buffer.append(order + (i++ < orderBys.size() - 1?", ":" "));
            }
        }
        // The order by clause is appended before group by and having; a query that uses both gets
        // the clauses in that order.
        if (groupBy != null) {
            buffer.append(" group by ");
            buffer.append(groupBy);
        }
        if (having != null) {
            buffer.append(" having ");
            buffer.append(having);
        }
        if (logger.isDebugEnabled()) {
            logger.debug(buffer.toString());
        }
        return buffer.toString();
    }

    private StringBuffer formatConditionString(String condition) {
        StringBuffer conditionBuffer = new StringBuffer("");
        Matcher matcher = JPQL_PARAM_PATTERN.matcher(condition);
        int paramIndex = 1;
        String replaceString = null;

        while (matcher.find()) {
            // Fails before the query is sent if the condition has more placeholders than bound
            // values; extra values pass this check.
            if (paramIndex > params.length) {
                throw new RuntimeException("The query supplied calls for more params than were supplied");
            }
            // Rewrites each placeholder as ?1, ?2, … in the order it appears, whatever number was
            // written.
            replaceString = ("?" + paramIndex++);
            matcher.appendReplacement(conditionBuffer, replaceString);
        }
        matcher.appendTail(conditionBuffer);
        return conditionBuffer;
    }

    /**
     * Returns the current table alias for the query.  If an alias is not set,
     * the table will be the name of target class converted into camel case notation.
     * 
     * ex.
     * 
     * if target class is InterestRateQuote, the table alias will be "interestRateQuote"
     * 
     * @return - the alias of the primary target class
     */
    public String getAlias() {
        return getAlias(targetClasses.get(0));
    }

    public String getAlias(Class targetClass) {
        String alias = aliases.get(targetClass);
        if (alias != null) {
            return alias;
        }
        // Without an explicit alias, a camel-case name derived from the class is used, which every
        // where() string must then match.
        return StringUtil.toCamelCase(targetClass);
    }

    private Query addConditionAndLimits(Query query) {
        if (condition != null) {
            for (int i=0; i < params.length; i++) {
                Object param = params[i];
                // JPQL positional parameters are 1-based, so array index i binds to ?i+1.
                query.setParameter(i+1, param);
            }
        }
        if (limit != null) {
            query.setMaxResults(limit);
        }
        if (offset != null) {
            query.setFirstResult(offset);
        }
        return query;
    }
}
