/*
 * A map entry view that returns the wrapped key unchanged and computes the value again on every
 * getValue call by passing the wrapped entry's key and value to the mapper.
 */
package unnamed;

import java.util.Map;

public final class MappedMapEntry extends BaseMapEntry
{
    public MappedMapEntry(Map.Entry entry, EntryMapper mapper)
    {
        super(0);
        this.entry = entry;
        this.mapper = mapper;
    }

    public final Map.Entry entry;
    public final EntryMapper mapper;

    @Override
    public final Object getKey()
    {
        return this.entry.getKey();
    }

    @Override
    public final Object getValue()
    {
        return this.mapper.map(this.entry.getKey(), this.entry.getValue());
    }
}
