/*
 * Renders a named template from the repository with the Query's parameter map, stores the result
 * as the Query's SQL, and has Query build the Hibernate native query from it.
 */
package com.rennerix.idt.commons.hibernate;

import com.rennerix.idt.commons.jdbc.QueryTemplatesRepository;

import org.hibernate.Session;

public class HibernateQueryInvoker {
    protected QueryTemplatesRepository sqlRepository;

    public HibernateQueryInvoker(QueryTemplatesRepository sqlRepository) {
        this.sqlRepository = sqlRepository;
    }

    public org.hibernate.Query retrieveQuery(String queryName, Session session, Query query) {
        query.setSQL(sqlRepository.executeTemplate(queryName, query.getParameterMap()));
        return query.getQuery(session);
    }
}
