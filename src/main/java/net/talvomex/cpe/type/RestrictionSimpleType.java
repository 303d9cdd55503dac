package net.talvomex.cpe.type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.schema.SchemaSet;
import net.talvomex.cpe.schema.SchemaStringConstants;
import net.talvomex.cpe.typecomponent.MultiStateTypeComponent;
import net.talvomex.cpe.typecomponent.TextFieldTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * A simple type defined by the schema itself: a restriction of a built-in type (with enumeration,
 * pattern, length and range facets), a list or a union. Values are edited with a check box
 * (booleans), a choice (enumerations and references to other documents) or a text field.
 */
public class RestrictionSimpleType extends SimpleType implements SchemaStringConstants {

    private static final List BUILT_IN = Arrays.asList(new String[]{
            "string", "normalizedString", "token", "language", "Name", "NCName", "NMTOKEN", "NMTOKENS", "ID", "IDREF",
            "IDREFS", "ENTITY", "ENTITIES", "anyURI", "QName", "NOTATION", "anySimpleType", "anyType", "boolean",
            "decimal", "float", "double", "integer", "long", "int", "short", "byte", "nonNegativeInteger",
            "positiveInteger", "nonPositiveInteger", "negativeInteger", "unsignedLong", "unsignedInt", "unsignedShort",
            "unsignedByte", "dateTime", "date", "time", "duration", "gYear", "gYearMonth", "gMonth", "gMonthDay", "gDay",
            "hexBinary", "base64Binary"});

    private static final int MAX_DEPTH = 32;

    private String builtIn = "string";
    private List enumeration;
    private final List patternGroups = new ArrayList();
    private final List minimums = new ArrayList();
    private final List maximums = new ArrayList();
    private Integer length;
    private Integer minLength;
    private Integer maxLength;
    private SimpleType listItemType;
    private List unionMemberTypes;
    private Element referenceDefinition;

    public RestrictionSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
        read(simpleTypeDef, 0);
    }

    public static boolean isBuiltIn(String localName) {
        return BUILT_IN.contains(localName);
    }

    private SchemaSet getSchemaSet() {
        return getHeader().getSchemaSet();
    }

    private void read(Element definition, int depth) throws InvalidSchemaException {
        if (depth > MAX_DEPTH) {
            throw new InvalidSchemaException("The simple type " + getName() + " derives from itself.");
        }
        if (referenceDefinition == null && SchemaSet.getCpeAttribute(definition, CPE_REFERENCE_PATH) != null) {
            referenceDefinition = definition;
        }
        Element restriction = definition.getChild(RESTRICTION, SchemaSet.XSD);
        Element list = definition.getChild("list", SchemaSet.XSD);
        Element union = definition.getChild("union", SchemaSet.XSD);
        if (list != null) {
            listItemType = getTypeOf(list, "itemType");
            return;
        }
        if (union != null) {
            unionMemberTypes = new ArrayList();
            String memberTypes = union.getAttributeValue("memberTypes");
            for (StringTokenizer names = new StringTokenizer(memberTypes != null ? memberTypes : ""); names.hasMoreTokens();) {
                unionMemberTypes.add(getSchemaSet().resolveSimpleType(names.nextToken(), union));
            }
            for (Iterator i = union.getChildren(SIMPLE_TYPE, SchemaSet.XSD).iterator(); i.hasNext();) {
                unionMemberTypes.add(getSchemaSet().getSimpleType((Element) i.next()));
            }
            return;
        }
        if (restriction == null) {
            throw new InvalidSchemaException("The simple type " + getName() + " has no restriction, list or union.");
        }
        readFacets(restriction);
        String base = restriction.getAttributeValue(BASE);
        Element baseDefinition = restriction.getChild(SIMPLE_TYPE, SchemaSet.XSD);
        if (base != null) {
            String key = getSchemaSet().getHeader(restriction).resolve(base, restriction);
            String localName = key.substring(key.indexOf('}') + 1);
            if (key.startsWith("{" + XSD_NAMESPACE_URI + "}")) {
                builtIn = localName;
                return;
            }
            baseDefinition = getSchemaSet().getSimpleTypeDefinition(base, restriction);
            if (baseDefinition == null) {
                builtIn = isBuiltIn(localName) ? localName : "string";
                return;
            }
        }
        if (baseDefinition != null) {
            read(baseDefinition, depth + 1);
        }
    }

    private SimpleType getTypeOf(Element derivation, String attribute) {
        Element inline = derivation.getChild(SIMPLE_TYPE, SchemaSet.XSD);
        if (inline != null) {
            return getSchemaSet().getSimpleType(inline);
        }
        String name = derivation.getAttributeValue(attribute);
        return name != null ? getSchemaSet().resolveSimpleType(name, derivation) : getSchemaSet().getBuiltInType("string");
    }

    private void readFacets(Element restriction) throws InvalidSchemaException {
        List values = new ArrayList();
        List patterns = new ArrayList();
        for (Iterator i = restriction.getChildren().iterator(); i.hasNext();) {
            Element facet = (Element) i.next();
            String value = facet.getAttributeValue(VALUE);
            String name = facet.getName();
            if (value == null) {
                continue;
            }
            try {
                if (name.equals("enumeration")) {
                    values.add(value);
                } else if (name.equals("pattern")) {
                    patterns.add(Pattern.compile(value));
                } else if (name.equals("length")) {
                    length = new Integer(value.trim());
                } else if (name.equals("minLength")) {
                    minLength = max(minLength, new Integer(value.trim()));
                } else if (name.equals("maxLength")) {
                    maxLength = min(maxLength, new Integer(value.trim()));
                } else if (name.equals("minInclusive")) {
                    addBound(minimums, value, true);
                } else if (name.equals("minExclusive")) {
                    addBound(minimums, value, false);
                } else if (name.equals("maxInclusive")) {
                    addBound(maximums, value, true);
                } else if (name.equals("maxExclusive")) {
                    addBound(maximums, value, false);
                }
            } catch (NumberFormatException e) {
                throw new InvalidSchemaException("The facet " + name + " of " + getName() + " is not a number: " + value, e);
            } catch (PatternSyntaxException e) {
                throw new InvalidSchemaException("The pattern of " + getName() + " is not valid: " + value, e);
            }
        }
        // The most derived enumeration restricts the values; patterns of one derivation step are
        // alternatives, while every step's patterns must match.
        if (enumeration == null && !values.isEmpty()) {
            enumeration = values;
        }
        if (!patterns.isEmpty()) {
            patternGroups.add(patterns);
        }
    }

    private static void addBound(List bounds, String value, boolean inclusive) {
        try {
            bounds.add(new Bound(new BigDecimal(value.trim()), inclusive));
        } catch (NumberFormatException e) {
            // a date, time or duration limit, which is not compared here
        }
    }

    private static Integer max(Integer current, Integer value) {
        return current == null || value.intValue() > current.intValue() ? value : current;
    }

    private static Integer min(Integer current, Integer value) {
        return current == null || value.intValue() < current.intValue() ? value : current;
    }

    /**
     * @return the allowed values, or null if any value of the base type is allowed
     */
    public List getEnumeration() {
        return enumeration;
    }

    public boolean isBoolean() {
        return builtIn.equals("boolean") && enumeration == null;
    }

    /**
     * @return the declaration whose cpe reference attributes say where the values of this type come
     * from, or null
     */
    public Element getReferenceDefinition() {
        return referenceDefinition;
    }

    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        if (isBoolean()) {
            return new MultiStateTypeComponent(instance, new String[]{"true", "false"}, true);
        }
        if (enumeration != null) {
            List states = new ArrayList(enumeration);
            if (!instance.isRequired() && !states.contains("")) {
                states.add(0, "");
            }
            return new MultiStateTypeComponent(instance, (String[]) states.toArray(new String[states.size()]), false);
        }
        if (referenceDefinition != null) {
            List states = new ArrayList(instance.getContext().getReferencedValues(referenceDefinition));
            if (!states.contains(instance.getValue())) {
                states.add(0, instance.getValue());
            }
            return new MultiStateTypeComponent(instance, (String[]) states.toArray(new String[states.size()]), false);
        }
        return new TextFieldTypeComponent(instance, errorTracker, isSecret());
    }

    public void validate(Object value) throws ValidationException {
        String text = value != null ? value.toString() : "";
        if (listItemType != null) {
            for (StringTokenizer items = new StringTokenizer(text); items.hasMoreTokens();) {
                listItemType.validate(items.nextToken());
            }
            return;
        }
        if (unionMemberTypes != null) {
            validateUnion(text);
            return;
        }
        if (enumeration != null && !enumeration.contains(text)) {
            throw new ValidationException(I18n.get("GUI", "Validation.Enumeration", new Object[]{text, enumeration}));
        }
        validateBuiltIn(text);
        validateLength(text);
        for (Iterator groups = patternGroups.iterator(); groups.hasNext();) {
            if (!matchesAny((List) groups.next(), text)) {
                throw new ValidationException(I18n.get("GUI", "Validation.Pattern", new Object[]{text}));
            }
        }
        if (!minimums.isEmpty() || !maximums.isEmpty()) {
            validateRange(toNumber(text));
        }
    }

    private void validateUnion(String text) throws ValidationException {
        ValidationException failure = null;
        for (Iterator i = unionMemberTypes.iterator(); i.hasNext();) {
            try {
                ((SimpleType) i.next()).validate(text);
                return;
            } catch (ValidationException e) {
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    private static boolean matchesAny(List patterns, String text) {
        for (Iterator i = patterns.iterator(); i.hasNext();) {
            if (((Pattern) i.next()).matcher(text).matches()) {
                return true;
            }
        }
        return false;
    }

    private void validateLength(String text) throws ValidationException {
        int size = text.length();
        if ((length != null && size != length.intValue()) || (minLength != null && size < minLength.intValue())
                || (maxLength != null && size > maxLength.intValue())) {
            throw new ValidationException(I18n.get("GUI", "Validation.Length", new Object[]{text,
                    minLength != null ? minLength : (length != null ? length : new Integer(0)),
                    maxLength != null ? maxLength : (length != null ? length : new Integer(Integer.MAX_VALUE))}));
        }
    }

    private void validateBuiltIn(String text) throws ValidationException {
        if (builtIn.equals("boolean")) {
            if (!(text.equals("true") || text.equals("false") || text.equals("1") || text.equals("0"))) {
                throw new ValidationException(I18n.get("GUI", "Validation.Boolean", new Object[]{text}));
            }
        } else if (builtIn.equals("decimal") || builtIn.equals("float") || builtIn.equals("double")) {
            toNumber(text);
        } else if (isInteger()) {
            BigDecimal number = toNumber(text);
            if (number.scale() > 0 && number.stripTrailingZeros().scale() > 0) {
                throw new ValidationException(I18n.get("GUI", "Validation.Integer", new Object[]{text}));
            }
            checkIntegerRange(text, number.toBigInteger());
        }
    }

    private boolean isInteger() {
        return builtIn.equals("integer") || builtIn.equals("long") || builtIn.equals("int") || builtIn.equals("short")
                || builtIn.equals("byte") || builtIn.endsWith("Integer") || builtIn.startsWith("unsigned");
    }

    private void checkIntegerRange(String text, BigInteger number) throws ValidationException {
        BigInteger low = null;
        BigInteger high = null;
        if (builtIn.equals("long")) {
            low = BigInteger.valueOf(Long.MIN_VALUE);
            high = BigInteger.valueOf(Long.MAX_VALUE);
        } else if (builtIn.equals("int")) {
            low = BigInteger.valueOf(Integer.MIN_VALUE);
            high = BigInteger.valueOf(Integer.MAX_VALUE);
        } else if (builtIn.equals("short")) {
            low = BigInteger.valueOf(Short.MIN_VALUE);
            high = BigInteger.valueOf(Short.MAX_VALUE);
        } else if (builtIn.equals("byte")) {
            low = BigInteger.valueOf(Byte.MIN_VALUE);
            high = BigInteger.valueOf(Byte.MAX_VALUE);
        } else if (builtIn.equals("nonNegativeInteger")) {
            low = BigInteger.ZERO;
        } else if (builtIn.equals("positiveInteger")) {
            low = BigInteger.ONE;
        } else if (builtIn.equals("nonPositiveInteger")) {
            high = BigInteger.ZERO;
        } else if (builtIn.equals("negativeInteger")) {
            high = BigInteger.ONE.negate();
        } else if (builtIn.equals("unsignedLong")) {
            low = BigInteger.ZERO;
            high = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);
        } else if (builtIn.equals("unsignedInt")) {
            low = BigInteger.ZERO;
            high = BigInteger.valueOf(0xFFFFFFFFL);
        } else if (builtIn.equals("unsignedShort")) {
            low = BigInteger.ZERO;
            high = BigInteger.valueOf(0xFFFF);
        } else if (builtIn.equals("unsignedByte")) {
            low = BigInteger.ZERO;
            high = BigInteger.valueOf(0xFF);
        }
        if ((low != null && number.compareTo(low) < 0) || (high != null && number.compareTo(high) > 0)) {
            throw new ValidationException(I18n.get("GUI", "Validation.Range", new Object[]{text,
                    low != null ? low.toString() : "", high != null ? high.toString() : ""}));
        }
    }

    private static BigDecimal toNumber(String text) throws ValidationException {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new ValidationException(I18n.get("GUI", "Validation.Number", new Object[]{text}));
        }
    }

    private void validateRange(BigDecimal number) throws ValidationException {
        for (Iterator i = minimums.iterator(); i.hasNext();) {
            Bound bound = (Bound) i.next();
            int comparison = number.compareTo(bound.limit);
            if (comparison < 0 || (comparison == 0 && !bound.inclusive)) {
                throw new ValidationException(I18n.get("GUI", "Validation.Minimum", new Object[]{number, bound.limit}));
            }
        }
        for (Iterator i = maximums.iterator(); i.hasNext();) {
            Bound bound = (Bound) i.next();
            int comparison = number.compareTo(bound.limit);
            if (comparison > 0 || (comparison == 0 && !bound.inclusive)) {
                throw new ValidationException(I18n.get("GUI", "Validation.Maximum", new Object[]{number, bound.limit}));
            }
        }
    }

    private static class Bound {
        private final BigDecimal limit;
        private final boolean inclusive;

        Bound(BigDecimal limit, boolean inclusive) {
            this.limit = limit;
            this.inclusive = inclusive;
        }
    }
}
