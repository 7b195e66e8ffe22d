/* Stand-in for Brigadier's DoubleArgumentType, written from the mod's calls. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInErrors;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;

/** A double, optionally limited to [minimum, maximum]. */
public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() { return doubleArg(-Double.MAX_VALUE); }
    public static DoubleArgumentType doubleArg(double min) { return doubleArg(min, Double.MAX_VALUE); }
    public static DoubleArgumentType doubleArg(double min, double max) { return new DoubleArgumentType(min, max); }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    public double getMinimum() { return minimum; }
    public double getMaximum() { return maximum; }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // The reader here accepts exponents, so "1e3" gives 1000.0; Brigadier stops at the 'e',
        // reads 1 and leaves "e3".
        double value = reader.readDouble();
        if (value < minimum) {
            reader.setCursor(start);
            throw BuiltInErrors.tooLow(reader, "Double", minimum, value);
        }
        if (value > maximum) {
            reader.setCursor(start);
            throw BuiltInErrors.tooHigh(reader, "Double", maximum, value);
        }
        return value;
    }

    @Override
    public Collection<String> getExamples() { return List.of("0", "1.2", ".5", "-1", "-.5", "-1234.56"); }
}
