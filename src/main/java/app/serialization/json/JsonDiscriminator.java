/*
 * Runtime-retained annotation carrying one discriminator string, with no target restriction.
 */
package app.serialization.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonDiscriminator {
   String discriminator();
}
