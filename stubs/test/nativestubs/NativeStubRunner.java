package nativestubs;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * Stand-in for the device's native library loader, for the app's tests and its start.
 *
 * <p>The app loads its native libraries (libmgv, libnffoxit) with {@code System.load} from fixed device paths
 * ({@code PBApplication$PBApplicationForStandard}, the static blocks of {@code MGNativeManager} and
 * {@code MgvGLSurfaceView}, {@code Foxit.loadLibrary}). No such library exists on the host: their natives are the
 * Robolectric shadows of this package (registered in {@code robolectric.properties}). This runner is Robolectric's
 * own runner plus one interceptor: a {@code System.load} call made from an instrumented class does nothing, so the
 * stand-in "library" counts as loaded. Robolectric itself already does the same for {@code System.loadLibrary}.
 *
 * <p>Use: {@code @RunWith(NativeStubRunner.class)} instead of {@code @RunWith(RobolectricTestRunner.class)}.
 */
public class NativeStubRunner extends RobolectricTestRunner {

    public NativeStubRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Robolectric's interceptors, and the one for {@code System.load}. */
    @Override
    protected Collection<Interceptor> findInterceptors() {
        Collection<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new SystemLoadInterceptor());
        return interceptors;
    }

    /** {@code System.load(String)}: does nothing (the library's natives are shadows). */
    public static final class SystemLoadInterceptor extends Interceptor {

        public SystemLoadInterceptor() {
            super(new MethodRef("java.lang.System", "load"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature methodSignature) {
            return returnDefaultValue(methodSignature);
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) {
            // void, whatever the arguments (one String path)
            MethodHandle nothing = MethodHandles.constant(Void.class, null).asType(MethodType.methodType(void.class));
            return type.parameterCount() == 0 ? nothing : MethodHandles.dropArguments(nothing, 0, type.parameterArray());
        }
    }
}
