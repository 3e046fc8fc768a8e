// Stand-in for the maker's ORM (com.nesun.orm), written from this project's callers.
package com.nesun.orm.db.enums;

/** Who gives a row its key: the caller, or the database on insert. */
public enum AssignType {
    BY_MYSELF, AUTO_INCREMENT
}
