/*
 * One function object that serves as many small callbacks. The byte kind chosen at construction
 * selects which branch invoke runs, target is the captured object that branch works on, and input
 * is the call argument. The branches cover IPTV labels and input, list scroll deltas, text
 * selection, drawing and shadow layers, serialization descriptors, navigation entry resolution,
 * channel cancellation and link styling. Branches that run only for their side effects return the
 * shared unit value, and the scroll branches return the part of the delta they consumed.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.norteren.doevstream.core.ui.components.PageBackdropKt;
import com.norteren.doevstream.feature.iptv.ui.CountryItem;
import com.norteren.doevstream.feature.iptv.ui.IptvTenFootPageKt;
import com.norteren.doevstream.feature.iptv.ui.IptvTvPanelKt;
import com.norteren.doevstream.feature.iptv.ui.IptvViewModel;
import com.norteren.doevstream.feature.iptv.ui.PanelFocus;
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

public final class MultiDispatchFunction implements UnaryFunction
{
    /**
     * Values 0 to 28 have their own case, and any other value falls through to the link-styling
     * default.
     */
    public final byte kind;
    public final Object target;

    public MultiDispatchFunction(Object target, byte kind)
    {
        this.kind = kind;
        this.target = target;
    }

    public MultiDispatchFunction(Object target, Object extra, byte kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object input)
    {
        byte kind = this.kind;
        // Stays null unless case 18 receives a CancellationException as its cause.
        CancellationException cancellation = null;
        Object target = this.target;
        UnitValue unit = UnitValue.INSTANCE;
        switch (kind)
        {
            case 0: {
                return IptvTenFootPageKt.countryLabel((Locale) target, (CountryItem) input);
            }
            case 1: {
                return IptvTvPanelKt.onPanelInput((PanelFocus) target, (PanelInputEvent) input);
            }
            case 2: {
                return IptvViewModel.handleInput((IptvViewModel) target, (String) input);
            }
            case 3: {
                // Ignores input and returns the captured target as it is.
                return target;
            }
            case 4: {
                return ((ItemKeyLookup) target).keyAt((Integer) input);
            }
            case 5: {
                // Applies a scroll delta, shifting the last layout when possible instead of remeasuring.
                float f;
                float delta;
                ListScrollState scrollState = (ListScrollState) target;
                // Input is negated so the delta is in the state's own direction, and the result is
                // negated back on return.
                delta = -(Float) input;
                // A delta toward an edge that the list cannot scroll past consumes nothing and
                // returns 0.
                if ((!(delta < 0.0f) || scrollState.canScrollForward()) && (!(delta > 0.0f) || scrollState.canScrollBackward())) {
                    // Pending scroll must be within half a pixel before new delta is added,
                    // otherwise this is an illegal state.
                    if (!(Math.abs(scrollState.scrollToConsume) <= 0.5f)) {
                        InternalChecks.throwIllegalState("entered drag with non-zero pending scroll");
                    }
                    scrollState.scrollToConsume += delta;
                    // Acts only when more than half a pixel is pending: for example, 0.3 waits,
                    // while 0.7 rounds to a 1 px shift.
                    if (Math.abs(scrollState.scrollToConsume) > 0.5f) {
                        float pendingBefore = scrollState.scrollToConsume;
                        int rounded = NumberUtils.roundToInt(pendingBefore);
                        // Tries to move the existing layout by the rounded pixels instead of
                        // measuring again; a null result means the layout cannot be shifted.
                        ListLayoutResult shifted = ((ListLayoutResult) scrollState.layoutInfoState.getValue()).shiftedBy(rounded, !scrollState.lookaheadOccurred);
                        // An approach layout, when present, must shift as well; if it cannot, both
                        // fall back to a remeasure.
                        if (shifted != null && scrollState.approachLayoutInfo != null) {
                            ListLayoutResult moved = scrollState.approachLayoutInfo.shiftedBy(rounded, true);
                            if (moved != null) {
                                scrollState.approachLayoutInfo = moved;
                            } else {
                                shifted = null;
                            }
                        }
                        if (shifted != null) {
                            scrollState.applyMeasureResult(shifted, scrollState.lookaheadOccurred, true);
                            scrollState.scrollInvalidation.setValue(unit);
                            // The consumed amount is reported as how far the pending scroll
                            // dropped.
                            scrollState.notifyScrolled(pendingBefore - scrollState.scrollToConsume, shifted);
                        } else {
                            // When shifting is not possible, a remeasure is forced and the scroll
                            // is reported against the current layout.
                            Remeasurer remeasurer = scrollState.remeasurer;
                            if (remeasurer != null) {
                                remeasurer.forceRemeasure();
                            }
                            scrollState.notifyScrolled(pendingBefore - scrollState.scrollToConsume, scrollState.currentLayoutInfo());
                        }
                    }
                    // Pending scroll still above half a pixel is taken out of delta and cleared,
                    // so only what was applied is returned: for example, delta 10 with 3 left
                    // pending returns 7.
                    if (!(Math.abs(scrollState.scrollToConsume) <= 0.5f)) {
                        delta -= scrollState.scrollToConsume;
                        scrollState.scrollToConsume = 0.0f;
                    }
                    f = delta;
                } else {
                    f = 0.0f;
                }
                
                return Float.valueOf(-f);
            }
            case 6: {
                // Input must be a list whose elements 0 and 1 are numbers; they become the first
                // two constructor arguments.
                return new IndexedScrollState(((Number)((List)input).get(0)).intValue(), ((Number)((List)input).get(1)).intValue(), (ScrollPrefetcher)target);
            }
            case 7: {
                return LiveGuideViewModel.handleInput((LiveGuideViewModel) target, (String) input);
            }
            case 8: {
                return ((IndexMapper) target).itemAt((Integer) input);
            }
            case 9: {
                ComposeDialog composeDialog = (ComposeDialog) target;
                Dialog dialog = composeDialog;
                // Shows the dialog and returns a disposal object, built with kind 6, for the same
                // dialog.
                composeDialog.show();
                return new EffectDisposal(dialog, (byte) 6);
            }
            // Cancels the captured task with a null cause and returns unit.
            case 10: {
                ((CancellableTask) target).cancel(null);
                return unit;
            }
            case 11: {
                KeyedEntries entries = (KeyedEntries)target;
                String string = (String) input;
                // True when the string is not among the entries' keys.
                return Boolean.valueOf(!entries.keys().contains(string));
            }
            case 12: {
                String key = (String) input;
                // True when the bundle holds no mapping for the key.
                return Boolean.valueOf(!((Bundle) target).containsKey(key));
            }
            case 13: {
                // Returns null when the entry has no destination or the navigator cannot resolve
                // it. It returns the same entry when the resolved destination equals the original,
                // and otherwise a new entry for the resolved destination with the entry's
                // arguments passed through withDefaultArguments.
                DestinationNavigator navigator = (DestinationNavigator) target;
                BackStackEntry entry = (BackStackEntry) input;
                Object result = null;
                Destination destination = entry.destination;
                if (destination == null) {
                    destination = null;
                }
                if (destination != null) {
                    entry.getArguments();
                    Destination findDestination = navigator.resolveDestination(destination);

                    if (findDestination != null)
                    {
                        if (findDestination.equals(destination)) {
                            result = entry;
                        } else {
                            result = navigator.getState().createEntry(
                                    findDestination, findDestination.withDefaultArguments(entry.getArguments()));
                        }
                    }
                }
                return result;
            }
            // Fills inspector info with the name padding and records the padding spec under the
            // property paddingValues.
            case 14: {
                ((InspectionInfo)input).name = "padding";
                ((InspectionInfo)input).properties.set((PaddingValuesSpec) target, "paddingValues");
                return unit;
            }
            case 15: {
                return PageBackdropKt.drawBackdrop((BackdropPainter) target, (DrawingScope) input);
            }
            case 16: {
                // Builds the text elementName(i) + ": " + the serial name of element i's
                // descriptor, where i is the input index.
                return ((TypeDescriptor) target).elementName(((Integer) input).intValue()) + ": " + ((TypeDescriptor) target).elementDescriptor(((Integer) input).intValue()).serialName();
            }
            case 17: {
                // Describes a polymorphic value as two elements: a string type field, and a
                // contextual value descriptor named after the base class's simple name.
                // Annotations are set to the empty list.
                DescriptorBuilder builder = (DescriptorBuilder) input;
                builder.element("type", PrimitiveDescriptors.stringDescriptor);
                builder.element("value", DescriptorBuilders.buildDescriptor("kotlinx.serialization.Polymorphic<" + ((PolymorphicTypeSerializer)target).baseClass.simpleName() + ">", DescriptorKind.CONTEXTUAL, new TypeDescriptor[0]));
                builder.annotations = EmptyItems.INSTANCE;
                return unit;
            }
            case 18: {
                // A null cause does nothing. A CancellationException is reused as it is, and any
                // other throwable is wrapped with its own message or a default one. Only the first
                // cause is recorded, and the channel is closed only then, so later causes do not
                // replace it.
                ClosableChannelState channelState = (ClosableChannelState) target;
                Throwable cause = (Throwable)input;

                if (cause != null) {
                    boolean isCancellation = cause instanceof CancellationException;
                    if (isCancellation) {
                        cancellation = (CancellationException) cause;
                    }
                    CancellationException exception = cancellation;

                    if (exception == null) {
                        String message = cause.getMessage();
                        exception = CancellationFactory.create((message == null ? "Channel was cancelled" : message), cause);
                    }
                    
                    if (channelState.closeCause == null) {
                        channelState.closeCause = new ClosedCause(exception);
                        channelState.channel.close();
                    }
                }

                return unit;
            }
            case 19: {
                ((CanvasConsumer) target).accept((CanvasScope) input);
                return unit;
            }
            case 20: {
                DrawSource theUnit = (DrawSource) target;
                DrawHelpers.drawWith((DrawingScope)input, theUnit.content);
                return unit;
            }
            case 21: {
                ValueSlot slot = (ValueSlot) target;
                SlotValue value = (SlotValue)input;
                
                // Replaces any previously held value with the input.
                slot.held = value;

                return unit;
            }
            case 22: {
                // Clamps the new position to [0, max] and carries the fractional part to the next delta.
                ScrollPositionState scrollState = (ScrollPositionState) target;
                // The target is current position + delta + the carried fraction, clamped to [0,
                // max]. The int position moves by the rounded consumed amount, and the remainder
                // is carried. For example, position 10, delta 2.6, accumulator 0.1 and max 100
                // give absolute 12.7 and consumed 2.7; the position moves by 3 to 13 and the
                // accumulator becomes -0.3.
                float scrollDelta = ((Number)((Float)input)).floatValue();

                IntStateHolder position = scrollState.position;

                float absolute = (position.getInt() + scrollDelta) + scrollState.accumulator;

                float clamped = RangeUtils.coerceIn(absolute, 0.0f, scrollState.maxPosition.getInt());

                boolean changed = absolute != clamped;

                float consumed = clamped - position.getInt();
                int consumedInt = Math.round(consumed);

                position.setInt(position.getInt() + consumedInt);

                scrollState.accumulator = consumed - consumedInt;

                // When clamped, only the part that fit is returned (position 95, max 100, delta 10
                // returns 5); otherwise the full delta is returned.
                return changed ? Float.valueOf(consumed) : Float.valueOf(scrollDelta);
            }
            case 23: {
                TextSelectionController controller = (TextSelectionController) target;
                PointerChange change = (PointerChange)input;
                
                long position = change.position;
                TextFieldSelectionState fieldState = (TextFieldSelectionState) controller.fieldState;

                LayoutResultHolder holder;
                boolean handled;
                // Word selection is updated only when the field is focused, has non-empty text and
                // has a layout result; only then is the pointer change consumed.
                if (fieldState.hasFocus() && fieldState.currentValue().annotated.text.length() != 0
                        && (holder = fieldState.layoutHolder) != null && holder.layoutResult() != null) {
                    controller.updateSelection(fieldState.currentValue(), position, false, SelectionAdjustments.WORD);
                    handled = true;
                } else {
                    handled = false;
                }

                if (handled) {
                    change.consume();
                }

                return unit;               
            }
            case 24: {
                ShadowSpec spec = (ShadowSpec) target;
                float elevation = spec.elevation;
                LayerScopeImpl scope = (LayerScopeImpl) input;

                // Elevation is scaled by the density factor before it is set: for example,
                // elevation 4 at density 2.5 gives 10.
                scope.setShadowElevation(scope.density.getDensity() * elevation);
                scope.setShape(spec.shape);
                scope.setClip(spec.clip);
                scope.setAmbientColor(spec.ambientColor);
                scope.setSpotColor(spec.spotColor);

                return unit;
            }
            case 25: {
                // size() packs width and height as float bits in the high and low 32 bits.
                DrawingScope scope = (DrawingScope)input;
                // The drawable is bounded at 0,0 by the scope's size truncated to ints, then drawn
                // on the native canvas behind the layer canvas.
                LayerCanvas layerCanvas = scope.drawContext().canvas();
                ((Drawable) target).setBounds(0, 0, (int)Float.intBitsToFloat((int) (scope.size() >> 32)), 
                    (int)Float.intBitsToFloat((int)(scope.size() & 0xffffffffL)));
                ((Drawable) target).draw(CanvasInterop.nativeCanvas(layerCanvas));

                return unit;
            }
            // Reverses the call: input is a function, and it is applied to the captured target.
            case 26: {
                ((UnaryFunction) input).invoke((CallbackTarget) target);
                return unit;
            }
            case 27: {
                // Forwards a context menu node's data to the wrapped function and returns TRUE;
                // any other node type is reported as an illegal state.
                MultiDispatchFunction visitor = (MultiDispatchFunction) target;
                Object node = input;

                if (node instanceof ContextMenuDataNode) {
                    visitor.invoke(((ContextMenuDataNode) node).data);
                    return Boolean.TRUE;
                }

                Failures.illegalState("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.");
                return null;
            }
            case 28: {
                BoundedOffsetState offsetState = (BoundedOffsetState) target;
                float delta28 = ((Number)(Float)input).floatValue();
                
                FloatStateHolder ranget = offsetState.offset;
                FloatStateHolder ranget2 = offsetState.maxOffset;

                // Keeps the offset within [0, max] and returns only the delta actually applied:
                // with offset 8 and max 10, delta 5 applies and returns 2, and delta -12 returns
                // -8.
                float ranget2Cntnt = ranget2.getFloat();
                float ranget2NxtVal = ranget.getFloat() + delta28;

                float rngVal;
                if (ranget2NxtVal > ranget2Cntnt) {
                    rngVal = ranget2Cntnt - ranget.getFloat();
                } else if (ranget2NxtVal < 0) {
                    rngVal = -ranget.getFloat();
                } else {
                    rngVal = delta28;
                }

                ranget.setFloat(ranget.getFloat() + rngVal);

                delta28 = rngVal;

                return delta28;
            }
            default: {
                // Fills in the captured styles on UrlLink or ClickableLink annotations that have
                // none, returning a copied range. Annotations that already have styles, or are of
                // other kinds, come back unchanged.
                LinkStyles styles = (LinkStyles) target;
                AnnotationRange pair = (AnnotationRange) input;

                RangeAnnotation annotation = (RangeAnnotation) pair.item;

                if (annotation instanceof UrlLink) {
                    if (((UrlLink) annotation).styles == null) {
                        return AnnotationRange.copy(pair, new UrlLink(((UrlLink) annotation).url, styles), 0, 14);
                    }
                }
                
                if (annotation instanceof ClickableLink) {
                    if (((ClickableLink) annotation).styles == null) {
                        pair = AnnotationRange.copy(pair, new ClickableLink(((ClickableLink) annotation).tag, styles, ((ClickableLink) annotation).listener), 0, 14);
                    }
                }
                
                return pair;
            }
        }
    }
}
