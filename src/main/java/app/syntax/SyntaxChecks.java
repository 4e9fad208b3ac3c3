/*
 * Validates and compares nodes of a query syntax tree, with one isValidX and one equalX static
 * method per node type. Each validator accepts a null node as valid, checks required fields
 * through NodeUtil predicates, and recurses into child validators for nested nodes; isValidQuery,
 * for example, reaches Range, Select, Pair, Slice and Expression. Each comparer mirrors its
 * validator field by field and recurses into the matching equalX for nested nodes. Node types with
 * subtypes are dispatched with instanceof, and an unrecognised subtype raises
 * IllegalShapeException in both families. The class holds no fields, so the methods share no state
 * and can be called in any order.
 */
package app.syntax;

import tree.Bound;
import tree.Expression;
import tree.Frame;
import tree.Insert;
import tree.Join;
import tree.Limits;
import tree.Operand;
import tree.Order;
import tree.Pair;
import tree.Query;
import tree.Range;
import tree.Select;
import tree.Clause;
import tree.Condition;
import tree.SetOp;
import tree.Slice;
import tree.Source;
import tree.Target;
import tree.Update;
import core.IllegalShapeException;
import node.NodeUtil;
import util.Lists;

import java.util.List;

/**
 * The `SyntaxChecks` object provides validation and comparison utilities
 * for verifying the structural correctness and equality of nodes
 * within a syntax tree.
 *
 * It includes shape checks and equality comparisons.
 */
public abstract class SyntaxChecks {
    /**
     * Checks shape (value structure validity) for an `Operand` node.
     */
    public static final boolean isValidOperand(Operand operand) {
        // A null operand counts as valid. This lets isValidClause pass null entries of a grouped
        // item list straight through without its own null test.
        if(operand == null) {
            return true;
        } else if(operand instanceof Operand.Ref) {
            // A Ref operand is valid only when its data value passes NodeUtil.isSet. The Star form
            // carries no data, so the next branch accepts it unconditionally.
            return NodeUtil.isSet(((Operand.Ref)operand).data().value);
        } else if(operand instanceof Operand.Star) {
            return true;
        } else {
            // Any Operand subtype other than Ref and Star is rejected with an exception rather
            // than false. A new subtype reaching this method throws until a branch exists here and
            // in equalOperand.
            throw new IllegalShapeException();
        }
    }

    /**
     * Checks shape (value structure validity) for a `Bound` node.
     */
    public static final boolean isValidBound(Bound bound) {
        // As in every validator in this class, a null node is treated as valid. Otherwise both
        // alias and value must pass NodeUtil.isSet, the same two fields that equalBound compares.
        if(bound == null) {
            return true;
        } else
            return NodeUtil.isSet(bound.alias) && NodeUtil.isSet(bound.value);
    }

    /**
     * Checks shape (value structure validity) for a `Limit` node.
     */
    public static final boolean isValidLimit(Limits.Limit limit) {
        // A non-null limit is judged on its value field alone, matching equalLimit, which compares
        // nothing else.
        if(limit == null) {
            return true;
        } else
            return NodeUtil.isSet(limit.value);
    }

    /**
     * Checks shape (value structure validity) for a `Join` node.
     */
    public static final boolean isValidJoin(Join join) {
        // A null join is valid, so an Order whose value or inner join is missing can still pass
        // isValidOrder.
        if(join == null) {
            return true;
        } else if(join instanceof Join.On) {
            // The On form checks alias and value with NodeUtil.hasValue, while the Using branch
            // below checks its value with NodeUtil.isSet. The two subtypes therefore apply
            // different field predicates, and that difference has to be kept when editing either
            // branch.
            final Join.On on = (Join.On)join;
            return
                NodeUtil.hasValue(on.data().alias) &&
                NodeUtil.hasValue(on.data().value)
            ;
        } else if(join instanceof Join.Using) {
            return NodeUtil.isSet(((Join.Using)join).data().value);
        } else {
            // Unknown Join subtypes throw. isValidOrder calls this method twice, so an Order
            // holding such a join throws instead of returning false, unless its extra check fails
            // first and short-circuits the calls.
            throw new IllegalShapeException();
        }
    }

    /**
     * Checks shape (value structure validity) for a `Pair` node.
     */
    public static final boolean isValidPair(Pair pair) {
        // A pair is valid when both its value and inner slices pass isValidSlice. Because
        // isValidSlice returns true for null, a pair with one or both slices missing still passes.
        if(pair == null) {
            return true;
        } else
            return isValidSlice(pair.value) && isValidSlice(pair.inner);
    }

    /**
     * Checks shape (value structure validity) for a `Source` node.
     */
    public static final boolean isValidSource(Source source) {
        // A null source is valid, which lets a Nested clause omit either of its two sources.
        if(source == null) {
            return true;
        } else if(source instanceof Source.Subquery) {
            // Subquery sources need both value and alias to pass isSet, while Named sources need
            // only value. equalSource compares exactly these fields per subtype.
            final Source.Subquery sub = (Source.Subquery)source;
            return NodeUtil.isSet(sub.data().value) && NodeUtil.isSet(sub.data().alias);
        } else if(source instanceof Source.Named) {
            return NodeUtil.isSet(((Source.Named)source).data().value);
        } else {
            // Unknown Source subtypes throw. isValidClause reaches this method through Nested
            // clauses, so such a source aborts clause validation.
            throw new IllegalShapeException();
        }
    }

    /**
     * Checks shape (value structure validity) for a `Target` node.
     */
    public static final boolean isValidTarget(Target target) {
        if(target == null) {
            return true;
        } else if(target instanceof Target.Table) {
            // Target mirrors Source: the Table form requires value and alias, and the Named form
            // requires value only.
            final Target.Table table = (Target.Table)target;
            return NodeUtil.isSet(table.data().value) && NodeUtil.isSet(table.data().alias);
        } else if(target instanceof Target.Named) {
            return NodeUtil.isSet(((Target.Named)target).data().value);
        } else {
            throw new IllegalShapeException();
        }
    }

    /**
     * Checks shape (value structure validity) for a `Select` node.
     */
    public static final boolean isValidSelect(Select select) {
        // A null select is valid, so a Query without its third field can still pass isValidQuery.
        if(select == null) {
            return true;
        } else
            return
                NodeUtil.isSet(select.value) &&
                NodeUtil.isSet(select.inner) &&
                NodeUtil.isSet(select.extra) &&
                isValidPair(select.third);
    }

    /**
     * Checks shape (value structure validity) for a `Condition` node.
     */
    public static final boolean isValidCondition(Condition condition) {
        // A null condition is valid, which is what a Union with no inner condition relies on in
        // isValidSetOp.
        if(condition == null) {
            return true;
        } else if(condition instanceof Condition.Compare) {
            final Condition.Compare compare = (Condition.Compare)condition;
            // Checks run in a fixed order: value through hasValue, then expr through
            // isValidExpression, then the bounds third, second and first. Evaluation stops at the
            // first false, and equalCondition compares the same fields in the same order.
            return
                NodeUtil.hasValue(compare.data().value) &&
                isValidExpression(compare.data().expr) &&
                isValidBound(compare.data().third) &&
                isValidBound(compare.data().second) &&
                isValidBound(compare.data().first)
            ;
        } else if(condition instanceof Condition.Between) {
            final Condition.Between between = (Condition.Between)condition;
            // A null second expression is accepted by the explicit test; a non-null one must pass
            // isValidExpression. The inner bound is checked through isValidBound, which accepts
            // null.
            return
                NodeUtil.hasValue(between.data().value) &&
                ((between.data().second == null) || isValidExpression(between.data().second)) &&
                isValidBound(between.data().inner)
            ;
        } else {
            // Unknown Condition subtypes throw. isValidSetOp passes a Union's inner condition
            // here, so such a condition aborts set-operation validation.
            throw new IllegalShapeException();
        }
    }

    /**
     * Checks shape (value structure validity) for an `Update` node.
     */
    public static final boolean isValidUpdate(Update update) {
        // A null update is valid.
        if(update == null) {
            return true;
        } else if(update instanceof Update.Assign) {
            final Update.Assign assign = (Update.Assign)update;
            // Assign needs both alias and value to pass isSet, while the Increment branch below
            // needs only its value to pass hasValue.
            return NodeUtil.isSet(assign.data().alias) && NodeUtil.isSet(assign.data().value);
        } else if(update instanceof Update.Increment) {
            return NodeUtil.hasValue(((Update.Increment)update).data().value);
        } else if(update instanceof Update.Complex) {
            final Update.Complex complex = (Update.Complex)update;
            // Complex reads fields of the nested extra and alias objects. When either object is
            // null, its alias and value are passed to NodeUtil.hasValue as null instead of being
            // dereferenced, so a null extra or alias never causes a NullPointerException here, and
            // whether it passes is decided by hasValue alone.
            return
                NodeUtil.hasValue(complex.data().value) &&
                NodeUtil.hasValue(complex.data().extra != null ? complex.data().extra.alias : null) &&
                NodeUtil.hasValue(complex.data().extra != null ? complex.data().extra.value : null) &&
                NodeUtil.hasValue(complex.data().alias != null ? complex.data().alias.alias : null) &&
                NodeUtil.hasValue(complex.data().alias != null ? complex.data().alias.value : null)
            ;
        } else {
            // Unknown Update subtypes throw; equalUpdate covers the same three subtypes.
            throw new IllegalShapeException();
        }
    }

    /**
     * Checks shape (value structure validity) for an `Expression` node.
     */
    public static final boolean isValidExpression(Expression expression) {
        // An expression needs value, extra and alias all to pass isSet. It is reused by
        // isValidCondition, isValidQuery and isValidSetOp, so a change here affects all three.
        if(expression == null) {
            return true;
        } else
            return
                NodeUtil.isSet(expression.value) &&
                NodeUtil.isSet(expression.extra) &&
                NodeUtil.isSet(expression.alias);
    }

    /**
     * Checks shape (value structure validity) for an `Order` node.
     */
    public static final boolean isValidOrder(Order order) {
        // An Order needs extra to pass hasValue; its two joins then go through isValidJoin, which
        // accepts null.
        if(order == null) {
            return true;
        } else
            return
                NodeUtil.hasValue(order.extra) &&
                isValidJoin(order.value) &&
                isValidJoin(order.inner);
    }

    /**
     * Checks shape (value structure validity) for a `Frame` node.
     */
    public static final boolean isValidFrame(Frame frame) {
        // A Frame needs all four fields to pass isSet. isValidClause uses this method for Set
        // clauses, where a null frame passes.
        if(frame == null) {
            return true;
        } else
            return
                NodeUtil.isSet(frame.inner) &&
                NodeUtil.isSet(frame.third) &&
                NodeUtil.isSet(frame.second) &&
                NodeUtil.isSet(frame.value);
    }

    /**
     * Checks shape (value structure validity) for a `Clause` node.
     */
    public static final boolean isValidClause(Clause clause) {
        // A null clause is valid. The Simple and Grouped branches below always return, so the
        // Filter test further down is reached only by other subtypes.
        if(clause == null) {
            return true;
        }

        if(clause instanceof Clause.Simple) {
            // A Simple clause is judged on its value field alone.
            return NodeUtil.isSet(((Clause.Simple)clause).data().value);
        } else if(clause instanceof Clause.Grouped) {
            final Clause.Grouped grouped = (Clause.Grouped)clause;
            // The Grouped branch checks in three stages: first value, alias and cond; then each
            // item; then first, second and third. Failing any stage falls through to the shared
            // return false after the block.
            if(
                NodeUtil.isSet(grouped.data().value) &&
                NodeUtil.isSet(grouped.data().alias) &&
                NodeUtil.isSet(grouped.data().cond)
            ) {
                // a missing item list counts as valid
                final List<Operand> items = grouped.data().items;
                if(items != null) {
                    // Each entry goes through isValidOperand, so null entries pass, a failing Ref
                    // returns false at once, and an unknown Operand subtype throws before first,
                    // second and third are read. For example, items [Star, Ref whose value fails
                    // isSet] stop at index 1 with false.
                    for(final Operand operand : items) {
                        if(!isValidOperand(operand)) {
                            return false;
                        }
                    }
                }
                // This stage is reached only when every item passed; all three fields must be set
                // for the grouped clause to be valid.
                if(
                    NodeUtil.isSet(grouped.data().first) &&
                    NodeUtil.isSet(grouped.data().second) &&
                    NodeUtil.isSet(grouped.data().third)
                ) {
                    return true;
                }
            }
            // Reached when the value, alias and cond stage or the first, second and third stage
            // fails.
            return false;
        }

        if(clause instanceof Clause.Filter) {
            final Clause.Filter filter = (Clause.Filter)clause;
            // The Filter form checks inner with NodeUtil.isPresent rather than isSet. equalClause
            // pairs that field with NodeUtil.sameOrNull.
            return NodeUtil.isSet(filter.data().value) && NodeUtil.isPresent(filter.data().inner);
        } else if(clause instanceof Clause.Nested) {
            final Clause.Nested nested = (Clause.Nested)clause;
            // The Nested form checks two sources, a third field through isPresent, and the extra
            // target. Null sources or a null target pass, because their validators accept null.
            return
                isValidSource(nested.data().value) &&
                isValidSource(nested.data().inner) &&
                NodeUtil.isPresent(nested.data().third) &&
                isValidTarget(nested.data().extra);
        } else if(clause instanceof Clause.Set) {
            final Clause.Set set = (Clause.Set)clause;
            // The Set form needs its value to pass isSet and its frame to pass isValidFrame; a
            // null frame passes.
            return NodeUtil.isSet(set.data().value) && isValidFrame(set.data().inner);
        } else {
            // Unknown Clause subtypes throw, matching the final branch of equalClause.
            throw new IllegalShapeException();
        }
    }

    /**
     * Checks shape (value structure validity) for a `Query` node.
     */
    public static final boolean isValidQuery(Query query) {
        if(query == null) {
            return true;
        } else
            return
                NodeUtil.hasValue(query.value) &&
                isValidRange(query.inner) &&
                NodeUtil.isSet(query.extra) &&
                isValidSelect(query.third) &&
                isValidExpression(query.second);
    }

    /**
     * Checks shape (value structure validity) for a `Range` node.
     */
    public static final boolean isValidRange(Range range) {
        // All four Range fields must pass hasValue; equalRange compares the same four fields.
        if(range == null) {
            return true;
        } else
            return
                NodeUtil.hasValue(range.extra) &&
                NodeUtil.hasValue(range.third) &&
                NodeUtil.hasValue(range.inner) &&
                NodeUtil.hasValue(range.value);
    }

    /**
     * Checks shape (value structure validity) for a `Slice` node.
     */
    public static final boolean isValidSlice(Slice slice) {
        // A Slice needs both value and alias to pass isSet; it is reached through isValidPair.
        if(slice == null) {
            return true;
        } else
            return NodeUtil.isSet(slice.value) && NodeUtil.isSet(slice.alias);
    }

    /**
     * Checks shape (value structure validity) for a `SetOp` node.
     */
    public static final boolean isValidSetOp(SetOp setOp) {
        if(setOp == null) {
            return true;
        } else if(setOp instanceof SetOp.Union) {
            final SetOp.Union union = (SetOp.Union)setOp;
            // Union checks value through isSet, then the inner condition, which can throw on an
            // unknown Condition subtype, then the second expression.
            return
                NodeUtil.isSet(union.data().value) &&
                isValidCondition(union.data().inner) &&
                isValidExpression(union.data().second)
            ;
        } else {
            throw new IllegalShapeException();
        }
    }

    /**
     * Checks shape (value structure validity) for an `Insert` node.
     */
    public static final boolean isValidInsert(Insert insert) {
        if(insert == null) {
            // An Insert needs four fields to pass isSet and then fourth and alias to pass
            // hasValue; equalInsert compares the same six fields in the same order.
            return true;
        } else
            return
                NodeUtil.isSet(insert.extra) &&
                NodeUtil.isSet(insert.fifth) &&
                NodeUtil.isSet(insert.third) &&
                NodeUtil.isSet(insert.value) &&
                NodeUtil.hasValue(insert.fourth) &&
                NodeUtil.hasValue(insert.alias);
    }

    /**
     * Compares two `Frame` nodes for structural equality.
     */
    public static final boolean equalFrame(Frame a, Frame b) {
        // Two null frames are equal. When only one side is null, the method does not return false
        // directly; each field is compared with null on the missing side. For example,
        // equalFrame(null, f) evaluates NodeUtil.same(null, f.inner) and so on, so the result
        // rests on how NodeUtil.same treats null.
        if(a == null && b == null) {
            return true;
        } else
            return
               (NodeUtil.same(a != null ? a.inner : null, b != null ? b.inner : null)) &&
               (NodeUtil.same(a != null ? a.third : null, b != null ? b.third : null)) &&
               (NodeUtil.same(a != null ? a.second : null, b != null ? b.second : null)) &&
               (NodeUtil.same(a != null ? a.value : null, b != null ? b.value : null))
            ;
    }

    /**
     * Compares two `Clause` nodes for structural equality.
     */
    public static final boolean equalClause(Clause a, Clause b) {
        // A null a equals only a null b. A null b beside a non-null a fails the instanceof test in
        // the matching branch and returns false.
        if(a == null) {
            return (b == null);
        }

        if(a instanceof Clause.Simple) {
            // The instanceof test on b also guards the casts that follow, so a mismatched subtype
            // returns false instead of throwing ClassCastException.
            if(!(b instanceof Clause.Simple))
                return false;
            return
                (NodeUtil.same(
                    ((Clause.Simple)a).data().value,
                    ((Clause.Simple)b).data().value
                ))
            ;
        } else if(a instanceof Clause.Grouped) {
            final Clause.Grouped groupedA = (Clause.Grouped)a;
            // The item list of a is read and null-replaced before b's type is checked, but it is
            // used only after b has been confirmed to be Grouped.
            List<Operand> itemsA = groupedA.data().items;
            if(itemsA == null)
                itemsA = Lists.empty();

            if(!(b instanceof Clause.Grouped))
                return false;
            final Clause.Grouped groupedB = (Clause.Grouped)b;
            // The scalar fields are compared before the lists, so a mismatch there skips the item
            // loop.
            if(!(
                (NodeUtil.same(groupedA.data().value, groupedB.data().value)) &&
                (NodeUtil.same(groupedA.data().alias, groupedB.data().alias)) &&
                NodeUtil.same(groupedA.data().cond, groupedB.data().cond)
            )) return false;

            // The list of b gets the same substitution, so a null list on either side is compared
            // as Lists.empty() and size() is never called on null.
            List<Operand> itemsB = groupedB.data().items;
            if(itemsB == null)
                itemsB = Lists.empty();
            // Sizes must match before the indexed loop, because itemsB is read with itemsA's
            // indices.
            // Items are compared in order, so the same operands in a different order are unequal.
            if(itemsA.size() != itemsB.size())
                return false;
            // Items are paired by index through equalOperand. For example, [Star, Ref x] against
            // [Star, Ref x] passes both indices, while [Ref x, Star] against [Star, Ref x] fails
            // at index 0.
            for(int i = 0; i < itemsA.size(); ++i) {
                if(!equalOperand(itemsA.get(i), itemsB.get(i))) {
                    return false;
                }
            }

            // First, second and third are compared only after every item has matched.
            return (
                NodeUtil.same(groupedA.data().first, groupedB.data().first) &&
                NodeUtil.same(groupedA.data().second, groupedB.data().second) &&
                NodeUtil.same(groupedA.data().third, groupedB.data().third)
            );
        }

        if(a instanceof Clause.Filter) {
            if(!(b instanceof Clause.Filter))
                return false;
            // Filter compares value through same and inner through sameOrNull, mirroring the
            // isPresent check that isValidClause applies to inner.
            return (
                NodeUtil.same(
                    ((Clause.Filter)a).data().value,
                    ((Clause.Filter)b).data().value
                ) &&
                NodeUtil.sameOrNull(
                    ((Clause.Filter)a).data().inner,
                    ((Clause.Filter)b).data().inner
                )
            );
        } else if(a instanceof Clause.Nested) {
            if(!(b instanceof Clause.Nested))
                return false;
            // Sources and target go through their own comparers, so a subtype mismatch inside them
            // returns false, while an unknown subtype on a's side throws.
            return (
                equalSource(
                    ((Clause.Nested)a).data().value,
                    ((Clause.Nested)b).data().value
                ) &&
                equalSource(
                    ((Clause.Nested)a).data().inner,
                    ((Clause.Nested)b).data().inner
                ) &&
                NodeUtil.sameOrNull(
                    ((Clause.Nested)a).data().third,
                    ((Clause.Nested)b).data().third
                ) &&
                equalTarget(
                    ((Clause.Nested)a).data().extra,
                    ((Clause.Nested)b).data().extra
                )
            );
        } else if(a instanceof Clause.Set) {
            if(!(b instanceof Clause.Set))
                return false;
            // Set compares value plus the frame, whose one-null case is handled inside equalFrame.
            return (
                NodeUtil.same(
                    ((Clause.Set)a).data().value,
                    ((Clause.Set)b).data().value
                ) &&
                equalFrame(
                    ((Clause.Set)a).data().inner,
                    ((Clause.Set)b).data().inner
                )
            );
        } else {
            // Only a's subtype decides whether this method throws. An unrecognised b beside a
            // recognised a reaches a failed instanceof test and returns false.
            throw new IllegalShapeException();
        }
    }

    /**
     * Compares two `Query` nodes for structural equality.
     */
    public static final boolean equalQuery(Query a, Query b) {
        // Query comparison mirrors isValidQuery: value and extra go through NodeUtil.same, while
        // inner, third and second go through equalRange, equalSelect and equalExpression, which
        // handle their own null cases.
        if(a == null && b == null) {
            return true;
        } else
            return
                (NodeUtil.same(a != null ? a.value : null, b != null ? b.value : null)) &&
                (equalRange(a != null ? a.inner : null, b != null ? b.inner : null)) &&
                (NodeUtil.same(a != null ? a.extra : null, b != null ? b.extra : null)) &&
                (equalSelect(a != null ? a.third : null, b != null ? b.third : null)) &&
                (equalExpression(a != null ? a.second : null, b != null ? b.second : null))
            ;
    }

    /**
     * Compares two `Range` nodes for structural equality.
     */
    public static final boolean equalRange(Range a, Range b) {
        // Range equality compares the same four fields that isValidRange checks, in the same
        // order.
        if(a == null && b == null) {
            return true;
        } else
            return
               (NodeUtil.same(a != null ? a.extra : null, b != null ? b.extra : null)) &&
               (NodeUtil.same(a != null ? a.third : null, b != null ? b.third : null)) &&
               (NodeUtil.same(a != null ? a.inner : null, b != null ? b.inner : null)) &&
               (NodeUtil.same(a != null ? a.value : null, b != null ? b.value : null))
            ;
    }

    /**
     * Compares two `Slice` nodes for structural equality.
     */
    public static final boolean equalSlice(Slice a, Slice b) {
        // Two slices are compared on value and alias. equalPair calls this method for each of its
        // two slices.
        if(a == null && b == null) {
            return true;
        } else
            return
               (NodeUtil.same(a != null ? a.value : null, b != null ? b.value : null)) &&
               (NodeUtil.same(a != null ? a.alias : null, b != null ? b.alias : null))
            ;
    }

    /**
     * Compares two `SetOp` nodes for structural equality.
     */
    public static final boolean equalSetOp(SetOp a, SetOp b) {
        // A non-null a of a SetOp subtype other than Union throws even when b is null, because
        // only a's subtype is tested first.
        if(a == null) {
            return (b == null);
        } else if(a instanceof SetOp.Union) {
            if(!(b instanceof SetOp.Union))
                return false;
            // Union equality compares value, then the inner condition through equalCondition, then
            // the second expression.
            return (
                NodeUtil.same(((SetOp.Union)a).data().value, ((SetOp.Union)b).data().value) &&
                equalCondition(((SetOp.Union)a).data().inner, ((SetOp.Union)b).data().inner) &&
                equalExpression(((SetOp.Union)a).data().second, ((SetOp.Union)b).data().second)
            );
        } else {
            throw new IllegalShapeException();
        }
    }

    /**
     * Compares two `Insert` nodes for structural equality.
     */
    public static final boolean equalInsert(Insert a, Insert b) {
        // Insert equality compares six fields in the same order that isValidInsert checks them.
        if(a == null && b == null) {
            return true;
        } else
            return
                (NodeUtil.same(a != null ? a.extra : null, b != null ? b.extra : null)) &&
                (NodeUtil.same(a != null ? a.fifth : null, b != null ? b.fifth : null)) &&
                (NodeUtil.same(a != null ? a.third : null, b != null ? b.third : null)) &&
                (NodeUtil.same(a != null ? a.value : null, b != null ? b.value : null)) &&
                (NodeUtil.same(a != null ? a.fourth : null, b != null ? b.fourth : null)) &&
                (NodeUtil.same(a != null ? a.alias : null, b != null ? b.alias : null))
            ;
    }

    /**
     * Compares two `Operand` nodes for structural equality.
     */
    public static final boolean equalOperand(Operand a, Operand b) {
        // A null a equals only a null b.
        if(a == null) {
            return (b == null);
        } else if(a instanceof Operand.Star) {
            // Star carries no data, so any two Star operands are equal, while a Star against a Ref
            // or a null is unequal.
            return (b instanceof Operand.Star);
        } else if(a instanceof Operand.Ref) {
            if(!(b instanceof Operand.Ref))
                return false;
            // Two Ref operands are equal when their data values satisfy NodeUtil.same; nothing
            // else is compared.
            return
                (NodeUtil.same(((Operand.Ref)a).data().value, ((Operand.Ref)b).data().value))
            ;
        } else {
            throw new IllegalShapeException();
        }
    }

    /**
     * Compares two `Bound` nodes for structural equality.
     */
    public static final boolean equalBound(Bound a, Bound b) {
        // Bound equality compares alias and value, the two fields isValidBound checks.
        if(a == null && b == null) {
            return true;
        } else
            return
               (NodeUtil.same(a != null ? a.alias : null, b != null ? b.alias : null)) &&
               (NodeUtil.same(a != null ? a.value : null, b != null ? b.value : null))
            ;
    }

    /**
     * Compares two `Limit` nodes for structural equality.
     */
    public static final boolean equalLimit(Limits.Limit a, Limits.Limit b) {
        // Two limits are compared on value alone.
        if(a == null && b == null) {
            return true;
        } else
            return
               (NodeUtil.same(a != null ? a.value : null, b != null ? b.value : null))
            ;
    }

    /**
     * Compares two `Join` nodes for structural equality.
     */
    public static final boolean equalJoin(Join a, Join b) {
        // Because equalOrder calls this method for both of its joins, exactly one null join there
        // gives false: a null a returns b == null, and a null b fails the instanceof test below.
        if(a == null) {
            return (b == null);
        } else if(a instanceof Join.On) {
            if(!(b instanceof Join.On))
                return false;
            // On joins compare alias and value, while the Using branch below compares value only.
            return (
                NodeUtil.same(((Join.On)a).data().alias, ((Join.On)b).data().alias) &&
                NodeUtil.same(((Join.On)a).data().value, ((Join.On)b).data().value)
            );
        } else if(a instanceof Join.Using) {
            if(!(b instanceof Join.Using))
                return false;
            return (
                NodeUtil.same(((Join.Using)a).data().value, ((Join.Using)b).data().value)
            );
        } else {
            throw new IllegalShapeException();
        }
    }

    /**
     * Compares two `Pair` nodes for structural equality.
     */
    public static final boolean equalPair(Pair a, Pair b) {
        // Both slices go to equalSlice, so a null slice on one side and a non-null one on the
        // other is judged field by field in that method.
        if(a == null && b == null) {
            return true;
        } else
            return
               (equalSlice(a != null ? a.value : null, b != null ? b.value : null)) &&
               (equalSlice(a != null ? a.inner : null, b != null ? b.inner : null))
            ;
    }

    /**
     * Compares two `Source` nodes for structural equality.
     */
    public static final boolean equalSource(Source a, Source b) {
        // Source comparison follows isValidSource: Subquery compares value and alias, and Named
        // compares value only.
        if(a == null) {
            return (b == null);
        } else if(a instanceof Source.Subquery) {
            if(!(b instanceof Source.Subquery))
                return false;
            return (
                NodeUtil.same(((Source.Subquery)a).data().value, ((Source.Subquery)b).data().value) &&
                NodeUtil.same(((Source.Subquery)a).data().alias, ((Source.Subquery)b).data().alias)
            );
        } else if(a instanceof Source.Named) {
            if(!(b instanceof Source.Named))
                return false;
            return (
                NodeUtil.same(((Source.Named)a).data().value, ((Source.Named)b).data().value)
            );
        } else {
            throw new IllegalShapeException();
        }
    }

    /**
     * Compares two `Target` nodes for structural equality.
     */
    public static final boolean equalTarget(Target a, Target b) {
        // Target comparison follows isValidTarget: Table compares value and alias, and Named
        // compares value only.
        if(a == null) {
            return (b == null);
        } else if(a instanceof Target.Table) {
            if(!(b instanceof Target.Table))
                return false;
            return (
                NodeUtil.same(((Target.Table)a).data().value, ((Target.Table)b).data().value) &&
                NodeUtil.same(((Target.Table)a).data().alias, ((Target.Table)b).data().alias)
            );
        } else if(a instanceof Target.Named) {
            if(!(b instanceof Target.Named))
                return false;
            return (
                NodeUtil.same(((Target.Named)a).data().value, ((Target.Named)b).data().value)
            );
        } else {
            throw new IllegalShapeException();
        }
    }

    /**
     * Compares two `Select` nodes for structural equality.
     */
    public static final boolean equalSelect(Select a, Select b) {
        // Select compares three direct fields, then the third pair through equalPair.
        if(a == null && b == null) {
            return true;
        } else
            return
               (NodeUtil.same(a != null ? a.value : null, b != null ? b.value : null)) &&
               (NodeUtil.same(a != null ? a.inner : null, b != null ? b.inner : null)) &&
               (NodeUtil.same(a != null ? a.extra : null, b != null ? b.extra : null)) &&
               (equalPair(a != null ? a.third : null, b != null ? b.third : null))
            ;
    }

    /**
     * Compares two `Condition` nodes for structural equality.
     */
    public static final boolean equalCondition(Condition a, Condition b) {
        if(a == null) {
            return (b == null);
        } else if(a instanceof Condition.Compare) {
            if(!(b instanceof Condition.Compare))
                return false;
            // Compare conditions match on value, then expr, then the bounds third, second and
            // first, the same order isValidCondition uses.
            return (
                NodeUtil.same(((Condition.Compare)a).data().value, ((Condition.Compare)b).data().value) &&
                equalExpression(((Condition.Compare)a).data().expr, ((Condition.Compare)b).data().expr) &&
                equalBound(((Condition.Compare)a).data().third, ((Condition.Compare)b).data().third) &&
                equalBound(((Condition.Compare)a).data().second, ((Condition.Compare)b).data().second) &&
                equalBound(((Condition.Compare)a).data().first, ((Condition.Compare)b).data().first)
            );
        } else if(a instanceof Condition.Between) {
            if(!(b instanceof Condition.Between))
                return false;
            // The second expression needs no separate null test here, because equalExpression
            // returns true when both are null.
            return (
                NodeUtil.same(((Condition.Between)a).data().value, ((Condition.Between)b).data().value) &&
                equalExpression(((Condition.Between)a).data().second, ((Condition.Between)b).data().second) &&
                equalBound(((Condition.Between)a).data().inner, ((Condition.Between)b).data().inner)
            );
        } else {
            throw new IllegalShapeException();
        }
    }

    /**
     * Compares two `Update` nodes for structural equality.
     */
    public static final boolean equalUpdate(Update a, Update b) {
        if(a == null) {
            return (b == null);
        } else if(a instanceof Update.Assign) {
            if(!(b instanceof Update.Assign))
                return false;
            return (
                NodeUtil.same(((Update.Assign)a).data().alias, ((Update.Assign)b).data().alias) &&
                NodeUtil.same(((Update.Assign)a).data().value, ((Update.Assign)b).data().value)
            );
        } else if(a instanceof Update.Increment) {
            if(!(b instanceof Update.Increment))
                return false;
            return (
                NodeUtil.same(((Update.Increment)a).data().value, ((Update.Increment)b).data().value)
            );
        } else if(a instanceof Update.Complex) {
            if(!(b instanceof Update.Complex))
                return false;
            // As in isValidUpdate, a null extra or alias object contributes null for both of its
            // subfields. For example, an a with null extra against a b whose extra has alias x
            // compares NodeUtil.same(null, x).
            return (
                NodeUtil.same(((Update.Complex)a).data().value, ((Update.Complex)b).data().value) &&
                NodeUtil.same(((Update.Complex)a).data().extra != null ? ((Update.Complex)a).data().extra.alias : null, ((Update.Complex)b).data().extra != null ? ((Update.Complex)b).data().extra.alias : null) &&
                NodeUtil.same(((Update.Complex)a).data().extra != null ? ((Update.Complex)a).data().extra.value : null, ((Update.Complex)b).data().extra != null ? ((Update.Complex)b).data().extra.value : null) &&
                NodeUtil.same(((Update.Complex)a).data().alias != null ? ((Update.Complex)a).data().alias.alias : null, ((Update.Complex)b).data().alias != null ? ((Update.Complex)b).data().alias.alias : null) &&
                NodeUtil.same(((Update.Complex)a).data().alias != null ? ((Update.Complex)a).data().alias.value : null, ((Update.Complex)b).data().alias != null ? ((Update.Complex)b).data().alias.value : null)
            );
        } else {
            throw new IllegalShapeException();
        }
    }

    /**
     * Compares two `Expression` nodes for structural equality.
     */
    public static final boolean equalExpression(Expression a, Expression b) {
        // Expression equality compares value, extra and alias, the three fields isValidExpression
        // checks.
        if(a == null && b == null) {
            return true;
        } else
            return
               (NodeUtil.same(a != null ? a.value : null, b != null ? b.value : null)) &&
               (NodeUtil.same(a != null ? a.extra : null, b != null ? b.extra : null)) &&
               (NodeUtil.same(a != null ? a.alias : null, b != null ? b.alias : null))
            ;
    }

    /**
     * Compares two `Order` nodes for structural equality.
     */
    public static final boolean equalOrder(Order a, Order b) {
        // Order compares extra first, then both joins through equalJoin, which returns false when
        // exactly one join is null.
        if(a == null && b == null) {
            return true;
        } else
            return
               (NodeUtil.same(a != null ? a.extra : null, b != null ? b.extra : null)) &&
               (equalJoin(a != null ? a.value : null, b != null ? b.value : null)) &&
               (equalJoin(a != null ? a.inner : null, b != null ? b.inner : null))
            ;
    }
}
