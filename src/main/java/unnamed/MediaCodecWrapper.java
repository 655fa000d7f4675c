/*
 * One class plays several unrelated roles, picked by kind. Two untyped slots, first and second,
 * hold whatever that role needs: a MediaCodec with a loudness holder, a lock-file path and its
 * channel, a WorkDatabase_Impl, a delegate callback with its executor call, a serializer factory
 * with its cache, a delegate image loader, an insets owner with initial padding, or an owner name
 * with a signature registry. Each method casts the slots to the types its role stored. Calling a
 * method of a different role on an instance therefore ends in ClassCastException.
 */
package unnamed;

import android.database.Cursor;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.spi.AbstractInterruptibleChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class MediaCodecWrapper implements CodecAdapter, RemoteCallback, SerializerCache, ImageLoader, InsetsListener {

    // Selects which of the merged roles this instance plays.
    public final byte kind;

    /**
     * Role-dependent primary slot: the codec, lock path, database, delegate callback or loader,
     * factory, insets owner, type name or method owner.
     */
    public Object first;

    /**
     * Role-dependent secondary slot: the loudness holder, lock channel, dependency adapter,
     * executor call, serializer cache, initial padding, message or signature registry.
     */
    public Object second;

    public MediaCodecWrapper(MediaCodec codec, LoudnessControllerHolder loudnessHolder) {
        this.kind = 13;
        this.first = codec;
        this.second = loudnessHolder;
        // Loudness registration happens only on API 35 and later, and only when a holder is given.
        if (Build.VERSION.SDK_INT >= 35 && loudnessHolder != null) {
            LoudnessCodecController controller = (LoudnessCodecController) loudnessHolder.controller;
            // When a controller exists, the codec is recorded only if addMediaCodec accepted it.
            // With no controller, it is recorded right away.
            if (controller == null || controller.addMediaCodec(codec)) {
                // HashSet.add returns false for a codec already in the set, so a duplicate
                // registration passes false to checkState.
                Checks.checkState(((HashSet) loudnessHolder.codecs).add(codec));
            }
        }
    }

    /**
     * The arguments come in the order second, then first.
     */
    public MediaCodecWrapper(Object second, Object first, byte kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Kind 10 pairs a type's qualified name with a message, which toString renders later.
     */
    public MediaCodecWrapper(TypeDescriptor descriptor, String message) {
        this.kind = 10;
        descriptor.getClass();
        this.first = descriptor.getQualifiedName();
        this.second = message;
    }

    /**
     * The message is built with String.format at construction. For example, format "bad %d" with
     * args [3] stores "bad 3".
     */
    public MediaCodecWrapper(TypeDescriptor descriptor, String format, Object[] args) {
        this.kind = 10;
        descriptor.getClass();
        this.first = descriptor.getQualifiedName();
        this.second = String.format(format, args);
    }

    /**
     * Only kind 5 fills its slots, with two StateCell(true) objects. Every other kind leaves both
     * slots null.
     */
    public MediaCodecWrapper(byte kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                this.first = new StateCell(true);
                this.second = new StateCell(true);
                return;
            default:
                return;
        }
    }

    public MediaCodecWrapper(WorkDatabase_Impl database) {
        this.kind = 0;
        this.first = database;
        this.second = new DependencyAdapter(database, (byte) 0);
    }

    /**
     * Kind 6 stores only the lock-file path: "data/app" becomes "data/app.lck". The channel slot
     * stays null until lock() opens it.
     */
    public MediaCodecWrapper(String path) {
        this.kind = 6;
        this.first = path.concat(".lck");
    }

    public MediaCodecWrapper(byte[] bytes) {
        this.kind = 8;
        this.first = bytes;
    }

    /**
     * Stores the slots as given; the flag does not affect any field.
     */
    public MediaCodecWrapper(byte kind, Object first, Object second, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 1 keeps the source node and the primary map.
     */
    public MediaCodecWrapper(SourceNode source, HashMap primary, HashMap secondary) {
        this.kind = 1;
        this.first = source;
        this.second = primary;
    }

    /**
     * Kind 3 pairs a serializer factory with an empty concurrent cache that getSerializer fills.
     */
    public MediaCodecWrapper(UnaryFunction function1) {
        this.kind = 3;
        this.first = function1;
        this.second = new ConcurrentHashMap();
    }

    public MediaCodecWrapper(SourceList list, int[] indices) {
        this.kind = 9;
        this.first = CopyUtil.copyOf(list);
        this.second = indices;
    }

    /**
     * Returns the work_spec_id of every dependency row whose prerequisite is the given id. The
     * list is empty when no row matches.
     */
    public ArrayList getDependentWorkIds(String prerequisiteId) {
        RoomQuery query = RoomQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
        query.bindString(1, prerequisiteId);
        DatabaseBase database = (WorkDatabase_Impl) this.first;
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(query, null);
        ArrayList list;
        try {
            // The cursor's row count sizes the list before rows are read.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            // The cursor is closed and the query released even when reading fails.
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * Takes an exclusive lock on the .lck file and keeps the channel in second. Once a channel is
     * held, further calls do nothing.
     */
    public void lock() throws IOException {
        String path = (String) this.first;
        if ((FileChannel) this.second == null) {
            try {
                File file = new File(path);
                // Missing parent directories are created first, so opening the stream does not
                // fail for a new path.
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                FileChannel channel = new FileOutputStream(file).getChannel();
                this.second = channel;
                if (channel != null) {
                    // FileChannel.lock blocks until the whole-file lock is granted.
                    channel.lock();
                }
            } catch (Throwable e) {
                AbstractInterruptibleChannel channel = (FileChannel) this.second;
                if (channel != null) {
                    channel.close();
                }
                this.second = null;
                throw new IllegalStateException(MessageFormatter.join("Unable to lock file: '", path, "'."), e);
            }
        }
    }

    /**
     * Both outcomes go through the executor held by second, wrapped in a DeliveryTask for the
     * delegate callback in first. Responses are tagged 3 and failures 4.
     */
    @Override
    public void onResponse(RemoteCall call, RemoteResponse response) {
        ((CallbackExecutorCall) this.second).callbackExecutor.execute(new DeliveryTask(this, (RemoteCallback) this.first, response, (byte) 3));
    }

    @Override
    public void onFailure(RemoteCall call, Throwable th) {
        ((CallbackExecutorCall) this.second).callbackExecutor.execute(new DeliveryTask(this, (RemoteCallback) this.first, th, (byte) 4));
    }

    /**
     * Child name is the scope name, '#', then the tag: scope "root" and tag "a" give "root#a".
     */
    public TaggedChild newTagged(Descriptor scope, String tag) {
        String name = scope.getName();
        name.getClass();
        StringBuilder append = new StringBuilder(name).append('#').append(tag);
        NamedDescriptor descriptor = new NamedDescriptor(append.toString());
        return new TaggedChild(this, descriptor);
    }

    @Override
    public void setParameters(Bundle bundle) {
        ((MediaCodec) this.first).setParameters(bundle);
    }

    /**
     * The offset is always 0; j is passed as the presentation time.
     */
    @Override
    public void queueSecureInputBuffer(int i, CryptoData cryptoData, long j, int flags) {
        ((MediaCodec) this.first).queueSecureInputBuffer(i, 0, cryptoData.cryptoInfo, j, flags);
    }

    /**
     * Adapter arguments are reordered into MediaCodec's (index, offset, size, presentationTimeUs,
     * flags): i2 becomes the size, i3 the flags, and offset is fixed at 0.
     */
    @Override
    public void queueInputBuffer(int i, int i2, int i3, long j) {
        ((MediaCodec) this.first).queueInputBuffer(i, 0, i2, j, i3);
    }

    @Override
    public void flush() {
        ((MediaCodec) this.first).flush();
    }

    /**
     * Releasing with render=false drops the buffer without showing it.
     */
    @Override
    public void dropOutputBuffer(int i) {
        ((MediaCodec) this.first).releaseOutputBuffer(i, false);
    }

    @Override
    public MediaFormat getOutputFormat() {
        return ((MediaCodec) this.first).getOutputFormat();
    }

    /**
     * The suffix is appended with no separator: scope "root" and suffix "Impl" give "rootImpl".
     */
    public SuffixedChild newSuffixed(Descriptor scope, String suffix) {
        scope.getClass();
        String name = scope.getName();
        name.getClass();
        String fullName = name.concat(suffix);
        NamedDescriptor descriptor = new NamedDescriptor(fullName);
        return new SuffixedChild(this, descriptor);
    }

    /**
     * Serializers are cached per Java class, and the factory in first runs only on a cache miss.
     */
    @Override
    public TypeSerializer getSerializer(ClassRef classRef) {
        ConcurrentHashMap cache = (ConcurrentHashMap) this.second;
        Class javaClass = ClassRefs.toJavaClass(classRef);
        Object entry = cache.get(javaClass);
        if (entry == null) {
            // ConcurrentHashMap does not accept null values, so the CacheEntry wrapper is what
            // gets stored.
            entry = new CacheEntry((TypeSerializer) ((UnaryFunction) this.first).invoke(classRef));
            // If two threads miss at once, both may run the factory, but putIfAbsent keeps the
            // first entry and both callers return it.
            Object existing = cache.putIfAbsent(javaClass, entry);
            if (existing != null) {
                entry = existing;
            }
        }
        return ((CacheEntry) entry).serializer;
    }

    @Override
    public void detachOutputSurface() {
        ((MediaCodec) this.first).detachOutputSurface();
    }

    /**
     * This overload releases the buffer for rendering at the given timestamp in nanoseconds.
     */
    @Override
    public void renderOutputBuffer(int i, long j) {
        ((MediaCodec) this.first).releaseOutputBuffer(i, j);
    }

    /**
     * A zero timeout returns at once: -1 when no input buffer is free, otherwise a buffer index.
     */
    @Override
    public int dequeueInputBufferIndex() {
        return ((MediaCodec) this.first).dequeueInputBuffer(0L);
    }

    /**
     * The delegate's result is passed through TransformFunction on the same thread that completes
     * it.
     */
    @Override
    public ListenableResult loadBitmap(Uri uri) {
        ListenableResult result = ((DelegateLoader) this.first).loadBitmap(uri);
        return FutureTransforms.transform(result, new TransformFunction(this, (byte) 2), SameThreadExecutor.INSTANCE);
    }

    @Override
    public int mediaHandle(MediaCodec.BufferInfo bufferInfo) {
        int index;
        // Skips output-buffers-changed notifications.
        do {
            index = ((MediaCodec) this.first).dequeueOutputBuffer(bufferInfo, 0L);
        } while (index == -3);
        return index;
    }

    @Override
    public void mediaHandleToHandle(int i) {
        ((MediaCodec) this.first).setVideoScalingMode(i);
    }

    @Override
    public ListenableResult loadFromSource(ImageSource source) {
        ListenableResult result = ((DelegateLoader) this.first).loadFromSource(source);
        // A null result from the delegate is returned as null, without a transform.
        if (result == null) {
            return null;
        }
        return FutureTransforms.transform(result, new TransformFunction(this, (byte) 2), SameThreadExecutor.INSTANCE);
    }

    @Override
    public ByteBuffer getInputBuffer(int i) {
        return ((MediaCodec) this.first).getInputBuffer(i);
    }

    /**
     * Whatever happens, the codec is unregistered from the loudness holder on API 35+ and then
     * released. A failure from stop is rethrown only after that cleanup.
     */
    @Override
    public void release() {
        LoudnessControllerHolder loudnessHolder = (LoudnessControllerHolder) this.second;
        MediaCodec codec = (MediaCodec) this.first;
        int sdk;
        try {
            sdk = Build.VERSION.SDK_INT;
            // stop runs before release only on API levels 30 through 32.
            if (sdk >= 30 && sdk < 33) {
                codec.stop();
            }
        } catch (Throwable th) {
            if (Build.VERSION.SDK_INT >= 35 && loudnessHolder != null) {
                loudnessHolder.unregister(codec);
            }
            codec.release();
            throw th;
        }
        if (sdk >= 35 && loudnessHolder != null) {
            loudnessHolder.unregister(codec);
        }
        codec.release();
    }

    @Override
    public void setOutputSurface(Surface surface) {
        ((MediaCodec) this.first).setOutputSurface(surface);
    }

    @Override
    public ListenableResult decodeBitmap(byte[] bArr) {
        ListenableResult result = ((DelegateLoader) this.first).decodeBitmap(bArr);
        return FutureTransforms.transform(result, new TransformFunction(this, (byte) 2), SameThreadExecutor.INSTANCE);
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 10:
                return "<" + (String) this.first + ">: " + (String) this.second;
            default:
                return super.toString();
        }
    }

    @Override
    public ByteBuffer getOutputBuffer(int i) {
        return ((MediaCodec) this.first).getOutputBuffer(i);
    }

    @Override
    public void subscribeToVendorParameters(ArrayList arrayList) {
        ((MediaCodec) this.first).subscribeToVendorParameters(arrayList);
    }

    @Override
    public void setOnFrameRenderedListener(FrameRenderedCallback callback, Handler handler) {
        ((MediaCodec) this.first).setOnFrameRenderedListener(new ListenerBridge(this, callback, (byte) 1), handler);
    }

    @Override
    public void unsubscribeFromVendorParameters(ArrayList arrayList) {
        ((MediaCodec) this.first).unsubscribeFromVendorParameters(arrayList);
    }

    /**
     * Applies system-bar insets to the view's padding and margins from the initial padding, writes
     * inset values into the sheet behavior, and returns the insets unconsumed.
     */
    @Override
    public WindowInsetsState applyInsets(View view, WindowInsetsState insets) {
        InsetsListenerOwner owner = (InsetsListenerOwner) this.first;
        InitialPadding initialPadding = (InitialPadding) this.second;
        int start = initialPadding.start;
        int end = initialPadding.end;
        int bottom = initialPadding.bottom;
        WindowInsetsImpl impl = insets.impl;
        EdgeInsets systemBarInsets = impl.getInsets(519);
        EdgeInsets gestureInsets = impl.getInsets(32);
        BottomSheetBehavior behavior = (BottomSheetBehavior) owner.behavior;
        int insetTop = systemBarInsets.top;
        int insetRight = systemBarInsets.right;
        int insetLeft = systemBarInsets.left;
        // behavior.x always receives the top system-bar inset, whatever flags are set.
        behavior.x = insetTop;
        int layoutDirection = view.getLayoutDirection();
        int layoutChanged = 1;
        int rtl;
        // Under RTL, start and end swap sides. Example: start 16, end 8, left inset 24 give left
        // padding 16+24=40 in LTR but 8+24=32 in RTL.
        if (layoutDirection == 1) {
            rtl = 1;
        } else {
            rtl = 0;
        }
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        boolean padBottom = behavior.p;
        // With bottom padding on, the padding is the initial bottom plus the system-window bottom
        // inset, which is also stored in behavior.w. For example, 12 + 48 = 60.
        if (padBottom) {
            paddingBottom = bottom + (behavior.w = impl.getSystemWindowInsets().bottom);
        }
        // When a side's flag is off, that side keeps its current padding.
        int newPaddingLeft = behavior.q ? (rtl != 0 ? end : start) + insetLeft : paddingLeft;
        int newPaddingRight = behavior.r ? (rtl == 0 ? end : start) + insetRight : paddingRight;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int marginsChanged;
        // A margin is changed only when it differs from the inset. marginsChanged tracks whether
        // any side changed.
        if (behavior.t && layoutParams.leftMargin != insetLeft) {
            layoutParams.leftMargin = insetLeft;
            marginsChanged = 1;
        } else {
            marginsChanged = 0;
        }
        if (behavior.u && layoutParams.rightMargin != insetRight) {
            layoutParams.rightMargin = insetRight;
            marginsChanged = 1;
        }
        // layoutChanged stays 1 only when the top margin was actually rewritten; otherwise it
        // takes the side margins' result.
        if (behavior.v) {
            int topMargin = layoutParams.topMargin;
            int top = systemBarInsets.top;
            if (topMargin != top) {
                layoutParams.topMargin = top;
            } else {
                layoutChanged = marginsChanged;
            }
        } else {
            layoutChanged = marginsChanged;
        }
        // setLayoutParams is called only when some margin value changed.
        if (layoutChanged != 0) {
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(newPaddingLeft, view.getPaddingTop(), newPaddingRight, paddingBottom);
        boolean handleGestures = owner.handleGestureInsets;
        if (handleGestures) {
            // The bottom gesture inset goes into behavior.n only when the owner handles gesture
            // insets.
            behavior.n = gestureInsets.bottom;
        }
        // behavior.L() runs only when bottom padding or gesture insets were applied. The insets
        // come back unchanged in both cases.
        if (!padBottom && !handleGestures) {
            return insets;
        }
        behavior.L();
        return insets;
    }

    /**
     * Lets configure fill a builder with parameters and a return type. It then records the
     * method's return and parameter qualifiers in the shared registry, keyed by the owner name, a
     * dot, and a descriptor built from the name, the joined parameter texts and the return text.
     */
    public final void registerMethod(String methodName, String label, UnaryFunction configure) {
        Map signatures = ((SignatureRegistry) this.second).signatures;
        MethodSignatureBuilder builder = new MethodSignatureBuilder(this, methodName, label);
        configure.invoke(builder);
        String owner = (String) this.first;
        ArrayList parameters = builder.parameters;
        // Both lists keep parameter order, so qualifiers line up with the descriptors in the key.
        ArrayList descriptors = new ArrayList<>(CollectionSizes.sizeOrDefault(parameters, 10));
        for (ValuePair parameter : (ArrayList<ValuePair>) parameters) {
            descriptors.add((String) parameter.first);
        }
        String returnDescriptor = (String) builder.returnType.first;
        returnDescriptor.getClass();
        // A return text longer than one character is wrapped with L and ';' through
        // TextConcat.surround. A single-character one, such as "V", is appended as it is.
        String methodDescriptor = new StringBuilder(methodName).append('(')
                .append(CollectionJoin.joinToString(descriptors, "", null, null, DescriptorMappers.PARAMETER_TEXT, 30)).append(')')
                .append(returnDescriptor.length() > 1 ? TextConcat.surround(';', "L", returnDescriptor) : returnDescriptor).toString();
        String key = new StringBuilder(owner).append('.').append(methodDescriptor).toString();
        TypeQualifier returnQualifier = (TypeQualifier) builder.returnType.second;
        ArrayList qualifiers = new ArrayList<>(CollectionSizes.sizeOrDefault(parameters, 10));
        for (ValuePair parameter : (ArrayList<ValuePair>) parameters) {
            qualifiers.add((TypeQualifier) parameter.second);
        }
        // Map.put replaces any earlier signature registered under the same key.
        signatures.put(key, new MethodSignatureInfo(returnQualifier, qualifiers, builder.options));
    }
}
