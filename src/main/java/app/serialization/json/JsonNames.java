package app.serialization.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Allows to set an alternative names for a field in json serialization.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonNames {

   /**
    * Contains alternative names for a field.
    */
   String[] names();
}
