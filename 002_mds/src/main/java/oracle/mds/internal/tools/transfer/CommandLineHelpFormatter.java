/*
 * Lays out the option list of a Commons CLI usage screen in two passes over the same options
 * collection. The first pass builds each option's name prefix and records the widest one. The
 * second pass pads every prefix to that width and wraps its description, so all descriptions start
 * in one column.
 */
package oracle.mds.internal.tools.transfer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class CommandLineHelpFormatter extends HelpFormatter
{
    protected StringBuffer renderOptions(StringBuffer sb, int width, Options options, int leftPad, int descPad)
    {
        final String lpad = createPadding(leftPad);
        final String dpad = createPadding(descPad);

        // first create list containing only <lpad>-a,--aaa where 
        // -a is opt and --aaa is long opt; in parallel look for 
        // the longest opt string
        int max = 0;
        StringBuffer optBuf;
        List<StringBuffer> prefixList = new ArrayList<StringBuffer>();
        Option option;
        
        Collection oc = options.getOptions();
        for (Object anOc : oc)
        {
            option = (Option) anOc;
            optBuf = new StringBuffer(8);

            // An option whose short name is a single space shows only its long name, behind three
            // spaces that take the width of a short prefix such as "-h,".
            if (option.getOpt().equals(" "))
                optBuf.append(lpad).append(new StringBuffer("   ").append(defaultLongOptPrefix).toString()).append(option.getLongOpt());
            else
            {
                optBuf.append(lpad).append(defaultOptPrefix).append(option.getOpt());

                if (option.hasLongOpt())
                    optBuf.append(',').append(defaultLongOptPrefix).append(option.getLongOpt());
            }

            // An option that takes an argument but has no argument name gets only a trailing
            // space.
            if (option.hasArg())
            {
                if (option.hasArgName())
                    optBuf.append(" <").append(option.getArgName()).append('>');
                else
                    optBuf.append(' ');
            }
            prefixList.add(optBuf);
            max = (optBuf.length() > max) ? optBuf.length() : max;
        }

        int x = 0;
        // iterate through options 
        Iterator it = oc.iterator();
        while (it.hasNext())
        {
            option = (Option) it.next();

            // Counter x pairs each option with the prefix built for it, which holds only while
            // both passes see the options in the same order.
            optBuf = new StringBuffer(prefixList.get(x++).toString());

            if (optBuf.length() < max)
            {
                // For example, with max 20 a 14-character prefix gets 6 spaces.
                optBuf.append(createPadding(max - optBuf.length()));
            }

            optBuf.append(dpad);

            // wrap description, continuation lines indented by max + descPad
            renderWrappedText(sb, width, max + descPad, optBuf.append(option.getDescription()).toString());
            // The newline goes only between entries, so the output has no trailing newline.
            if (it.hasNext())
                sb.append(defaultNewLine);
        }
        return sb;
    }
}
