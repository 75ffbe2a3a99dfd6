// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Turns attachment JSON into NBT; every string goes through the given resolver. */
public final class TagDataParser {
    private TagDataParser() {
    }

    public static CompoundTag parseObject(JsonObject object, Function<String, Tag> strings) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            tag.m_128365_(entry.getKey(), parse(entry.getValue(), strings));
        }
        return tag;
    }

    private static Tag parse(JsonElement element, Function<String, Tag> strings) {
        if (element.isJsonObject()) return parseObject(element.getAsJsonObject(), strings);
        if (element.isJsonArray()) {
            ListTag list = new ListTag();
            element.getAsJsonArray().forEach(item -> list.add(parse(item, strings)));
            return list;
        }
        JsonPrimitive value = element.getAsJsonPrimitive();
        if (value.isString()) return strings.apply(value.getAsString());
        // Numbers and booleans are made through a scratch compound's typed puts.
        CompoundTag scratch = new CompoundTag();
        double number = value.isBoolean() ? 0 : value.getAsDouble();
        if (value.isBoolean()) scratch.m_128379_("v", value.getAsBoolean());
        else if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) scratch.m_128405_("v", (int) number);
        else scratch.m_128347_("v", number);
        return scratch.m_128423_("v");
    }
}
