// Stand-in for the maker's ORM (com.nesun.orm), written from this project's callers.
package com.nesun.orm.db.annotation;

import com.nesun.orm.db.enums.Relation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A child object, stored with its parent as JSON text. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Mapping {
    Relation value();
}
