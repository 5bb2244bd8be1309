// Stand-in for the media library's extractors factory: the ConstructorSupplier through which an optional
// extension's extractor is loaded.
package extractor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ExtractorsFactory {
    public static final class ExtensionLoader {
        public interface ConstructorSupplier {
            // The extension extractor's constructor, or null when the extension is not available.
            Constructor<? extends Extractor> getConstructor() throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException;
        }
    }
}
