/* Host API stand-in (see README): fills a template's ${COLUMN} keywords with an operation's values. */
package oracle.goldengate.datasource.mapping;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.goldengate.datasource.DsEvent;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.adapt.Col;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.meta.TableName;

public class TemplateNameMapper {
    private static final Pattern KEYWORD = Pattern.compile("\\$\\{([^}]*)}");
    private String template;

    public void parseTemplate(String template) {
        this.template = template;
    }

    /** Each ${COLUMN} becomes that column's before or after value; an unknown or null one becomes empty. */
    public String performMapping(DsEvent e, Op op, TableName tableName, boolean before, DsTransaction tx) {
        Matcher m = KEYWORD.matcher(template);
        StringBuilder result = new StringBuilder();
        while (m.find()) {
            String value = null;
            for (Col c : op) {
                if (c.getOriginalName().equalsIgnoreCase(m.group(1))) {
                    value = before ? c.getBeforeValue() : c.getAfterValue();
                }
            }
            m.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
        }
        return m.appendTail(result).toString();
    }
}
