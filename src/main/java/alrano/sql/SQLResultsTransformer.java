package alrano.sql;

import java.util.List;

/**
 * Base of the transformers that turn a list of SQLResult objects into another form.
 * @see SQLResult
 */
public abstract class SQLResultsTransformer<T>
{
    public abstract T transform(List<SQLResult> results) throws Exception;
}
