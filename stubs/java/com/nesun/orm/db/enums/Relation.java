// Stand-in for the maker's ORM (com.nesun.orm), written from this project's callers.
package com.nesun.orm.db.enums;

/** How a child object relates to its parent row. */
public enum Relation {
    OneToOne
}
