/*
 * Pins down the rules of the SyntaxChecks isValid and equal methods over the tree node types, one
 * node family or rule per test. Validity accepts a null node, needs some fields merely non-null
 * and others non-empty, and checks nullable children only when present. Equality goes field by
 * field, with nested nodes compared through their own equal methods; for types with several kinds,
 * a kind mismatch or a single null side is unequal, while for plain nodes a null side compares as
 * if all its fields were null. A node of an unknown kind throws IllegalShapeException only when a
 * check reaches it and it is the first argument.
 */
package app.syntax;

import static app.syntax.SyntaxChecks.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import core.IllegalShapeException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import tree.Bound;
import tree.Clause;
import tree.Condition;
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
import tree.SetOp;
import tree.Slice;
import tree.Source;
import tree.Target;
import tree.Update;

public class SyntaxChecksTest {
    /**
     * Shared nodes reused across tests; REF and STAR are the two Operand kinds, both valid, and
     * STAR has no fields at all.
     */
    private static final Operand REF = new Operand.Ref("a");
    private static final Operand STAR = new Operand.Star();
    private static final Bound BOUND = new Bound("b", "1");
    /**
     * Bad only in its second field, which is null; used to show that a bad bound in any child slot
     * spoils the parent.
     */
    private static final Bound BAD_BOUND = new Bound("b", null);
    private static final Expression EXPR = new Expression("x", "y", "z");
    /**
     * Null in its first field only, so isValidExpression rejects it, and so does the check of any
     * node holding it as a child.
     */
    private static final Expression BAD_EXPR = new Expression(null, "y", "z");
    /**
     * All fields null, so it compares equal to a null expression under the plain-node rule.
     */
    private static final Expression NULL_EXPR = new Expression(null, null, null);
    private static final Frame FRAME = new Frame("1", "2", "3", "4");
    private static final Slice SLICE = new Slice("s", "t");
    private static final Range RANGE = new Range("1", "2", "3", "4");
    /**
     * A select without a pair; in equality it differs from one whose pair holds a slice with set
     * fields.
     */
    private static final Select SELECT = new Select("v", "i", "e", null);

    /**
     * Fixes the other four Grouped fields to v, a, 1 and 2 so a test varies only the items, the
     * condition text and the third text.
     */
    private static Clause.Grouped grouped(List<Operand> items, String cond, String third) {
        return new Clause.Grouped("v", "a", cond, items, "1", "2", third);
    }

    /**
     * Builds a Compare with value v whose last two bounds are null, so only the expression and the
     * first bound vary.
     */
    private static Condition.Compare compare(Expression expr, Bound first) {
        return new Condition.Compare("v", expr, first, null, null);
    }

    /**
     * Builds a Complex with value v and BOUND in the last slot, so only the middle bound varies.
     */
    private static Update.Complex complex(Bound extra) {
        return new Update.Complex("v", extra, BOUND);
    }

    /**
     * Every isValid check here accepts null, which is why absent optional children pass in the
     * later tests.
     */
    @Test
    public void nullNodesAreValidAndEqualOnlyToNull() {
        assertTrue(isValidOperand(null) && isValidBound(null) && isValidLimit(null) && isValidJoin(null));
        assertTrue(isValidPair(null) && isValidSource(null) && isValidTarget(null) && isValidSelect(null));
        assertTrue(isValidCondition(null) && isValidUpdate(null) && isValidExpression(null) && isValidOrder(null));
        assertTrue(isValidFrame(null) && isValidClause(null) && isValidQuery(null) && isValidRange(null));
        assertTrue(isValidSlice(null) && isValidSetOp(null) && isValidInsert(null));

        // Two nulls are equal, but null against a node of a multi-kind type is unequal either way
        // round.
        assertTrue(equalClause(null, null) && equalOperand(null, null) && equalFrame(null, null));
        assertFalse(equalOperand(null, REF));
        assertFalse(equalOperand(REF, null));
        // STAR has no fields yet still differs from null: kinded nodes get no field-by-field
        // comparison against nulls.
        assertFalse(equalOperand(STAR, null));
        assertFalse(equalClause(new Clause.Simple("v"), null));
        assertFalse(equalJoin(null, new Join.Using("v")));
        assertFalse(equalSetOp(null, new SetOp.Union("v", null, null)));
    }

    /**
     * Anonymous subclasses act as kinds the checks do not recognise.
     */
    @Test
    public void unknownKindThrowsButUnknownSecondArgumentIsUnequal() {
        final Operand operand = new Operand() {};
        final Join join = new Join() {};
        final Clause clause = new Clause() {};
        // Validating an unknown kind throws instead of returning false.
        assertThrows(IllegalShapeException.class, () -> isValidOperand(operand));
        assertThrows(IllegalShapeException.class, () -> isValidJoin(join));
        assertThrows(IllegalShapeException.class, () -> isValidSource(new Source() {}));
        assertThrows(IllegalShapeException.class, () -> isValidTarget(new Target() {}));
        assertThrows(IllegalShapeException.class, () -> isValidCondition(new Condition() {}));
        assertThrows(IllegalShapeException.class, () -> isValidUpdate(new Update() {}));
        assertThrows(IllegalShapeException.class, () -> isValidClause(clause));
        assertThrows(IllegalShapeException.class, () -> isValidSetOp(new SetOp() {}));

        // In equality the first argument's kind is examined first, so an unknown one throws even
        // against null or a known node.
        assertThrows(IllegalShapeException.class, () -> equalOperand(operand, REF));
        assertThrows(IllegalShapeException.class, () -> equalJoin(join, null));
        assertThrows(IllegalShapeException.class, () -> equalSource(new Source() {}, null));
        assertThrows(IllegalShapeException.class, () -> equalTarget(new Target() {}, null));
        assertThrows(IllegalShapeException.class, () -> equalCondition(new Condition() {}, null));
        assertThrows(IllegalShapeException.class, () -> equalUpdate(new Update() {}, null));
        assertThrows(IllegalShapeException.class, () -> equalClause(clause, new Clause.Simple("v")));
        assertThrows(IllegalShapeException.class, () -> equalSetOp(new SetOp() {}, null));

        // An unknown kind in second place does not throw: the known first kind just fails to
        // match, giving false.
        assertFalse(equalOperand(REF, operand));
        assertFalse(equalClause(new Clause.Simple("v"), clause));
    }

    /**
     * Checks stop at the first failing field, so an unknown child deeper in a node throws only if
     * everything before it passed.
     */
    @Test
    public void unknownChildThrowsOnlyWhenEarlierChecksPass() {
        final Join unknown = new Join() {};
        // The empty extra fails before the unknown join is looked at, so the result is false.
        assertFalse(isValidOrder(new Order("", unknown, null)));
        // With extra set to e the check goes on to the join and throws.
        assertThrows(IllegalShapeException.class, () -> isValidOrder(new Order("e", unknown, null)));

        // The first source's null name fails before the unknown second source is reached.
        final Clause nested = new Clause.Nested(new Source.Named(null), new Source() {}, "t", null);
        assertFalse(isValidClause(nested));
        // The null Ref at index 0 fails first, so the unknown operand at index 1 is never checked.
        assertFalse(isValidClause(grouped(Arrays.asList(new Operand.Ref(null), new Operand() {}), "c", "3")));
    }

    /**
     * Some fields need only be non-null, with empty text allowed, while others must be non-empty;
     * the pairs below mark which is which.
     */
    @Test
    public void isSetAcceptsEmptyTextWhileHasValueRejectsIt() {
        // Using needs its value only non-null: empty passes, null fails.
        assertTrue(isValidJoin(new Join.Using("")));
        assertFalse(isValidJoin(new Join.Using(null)));
        assertTrue(isValidJoin(new Join.On("a", "v")));
        // On's first field must be non-empty; its second must at least be non-null.
        assertFalse(isValidJoin(new Join.On("", "v")));
        assertFalse(isValidJoin(new Join.On("a", null)));

        // Empty text is allowed in the first, third, fourth and sixth fields; the second and fifth
        // must be non-empty and the third non-null.
        assertTrue(isValidInsert(new Insert("", "a", "", "", "4", "")));
        assertFalse(isValidInsert(new Insert("1", "", "3", "4", "5", "6")));
        assertFalse(isValidInsert(new Insert("1", "a", "3", "4", "", "6")));
        assertFalse(isValidInsert(new Insert("1", "a", null, "4", "5", "6")));

        assertTrue(isValidRange(RANGE));
        // Range rejects an empty fourth field and a null first one; the Query cases below show an
        // empty first field fails too.
        assertFalse(isValidRange(new Range("1", "2", "3", "")));
        assertFalse(isValidRange(new Range(null, "2", "3", "4")));
        assertTrue(isValidUpdate(new Update.Increment("1")));
        // An Increment with an empty value fails, unlike Using or Simple.
        assertFalse(isValidUpdate(new Update.Increment("")));
    }

    /**
     * Plain nodes fail on a null in any of the positions tried here.
     */
    @Test
    public void plainNodesNeedEveryField() {
        assertTrue(isValidOperand(REF) && isValidOperand(STAR));
        assertFalse(isValidOperand(new Operand.Ref(null)));
        assertTrue(isValidBound(BOUND));
        assertFalse(isValidBound(BAD_BOUND));
        assertFalse(isValidBound(new Bound(null, "1")));
        // A Limit's text may be empty but not null.
        assertTrue(isValidLimit(new Limits.Limit("")));
        assertFalse(isValidLimit(new Limits.Limit(null)));
        assertTrue(isValidSlice(SLICE));
        // A null alias fails a Slice; in the Pair cases below a null value does as well.
        assertFalse(isValidSlice(new Slice("s", null)));
        assertTrue(isValidExpression(EXPR));
        assertFalse(isValidExpression(BAD_EXPR));
        assertFalse(isValidExpression(new Expression("x", "y", null)));
        assertTrue(isValidFrame(FRAME));
        assertFalse(isValidFrame(new Frame("1", "2", "3", null)));
        assertFalse(isValidFrame(new Frame(null, "2", "3", "4")));
        assertTrue(isValidUpdate(new Update.Assign("a", "1")));
        assertFalse(isValidUpdate(new Update.Assign(null, "1")));
    }

    /**
     * Which fields are required depends on the kind: a Subquery fails on a null alias, a Table on
     * a null value, and both Named kinds on a null value.
     */
    @Test
    public void sourceAndTargetKindsNeedDifferentFields() {
        assertTrue(isValidSource(new Source.Subquery("q", "a")));
        assertFalse(isValidSource(new Source.Subquery("q", null)));
        assertTrue(isValidSource(new Source.Named("n")));
        assertFalse(isValidSource(new Source.Named(null)));
        assertTrue(isValidTarget(new Target.Table("t", "a")));
        assertFalse(isValidTarget(new Target.Table(null, "a")));
        assertTrue(isValidTarget(new Target.Named("n")));
        assertFalse(isValidTarget(new Target.Named(null)));
    }

    /**
     * A nullable child passes when null and, when present, must itself be valid.
     */
    @Test
    public void optionalChildrenPassWhenNullAndAreCheckedOtherwise() {
        // Both slices absent is valid; one bad slice on either side fails the pair.
        assertTrue(isValidPair(new Pair(null, null)));
        assertFalse(isValidPair(new Pair(SLICE, new Slice(null, "t"))));
        assertTrue(isValidSelect(new Select("v", "i", "e", new Pair(SLICE, null))));
        assertFalse(isValidSelect(new Select("v", "i", "e", new Pair(null, new Slice("s", null)))));
        // Select's second text is required even when its pair is absent.
        assertFalse(isValidSelect(new Select("v", null, "e", null)));

        // Either Order join may be absent; a present one goes through the Join rules, so an empty
        // On field fails.
        assertTrue(isValidOrder(new Order("e", null, new Join.Using("v"))));
        assertFalse(isValidOrder(new Order("e", new Join.Using(null), null)));
        assertFalse(isValidOrder(new Order("e", null, new Join.On("", "v"))));

        // Range, Select and Expression may all be absent; the value must be non-empty, while extra
        // may be empty but not null.
        assertTrue(isValidQuery(new Query("v", null, "e", null, null)));
        assertTrue(isValidQuery(new Query("v", RANGE, "", SELECT, EXPR)));
        assertFalse(isValidQuery(new Query("", null, "e", null, null)));
        assertFalse(isValidQuery(new Query("v", new Range("", "2", "3", "4"), "e", null, null)));
        assertFalse(isValidQuery(new Query("v", null, null, null, null)));
        assertFalse(isValidQuery(new Query("v", null, "e", new Select(null, "i", "e", null), null)));
        assertFalse(isValidQuery(new Query("v", null, "e", null, BAD_EXPR)));

        // A Union needs only a non-null value, with empty passing; its condition and expression
        // are checked when given.
        assertTrue(isValidSetOp(new SetOp.Union("v", null, null)));
        assertTrue(isValidSetOp(new SetOp.Union("", compare(EXPR, BOUND), EXPR)));
        assertFalse(isValidSetOp(new SetOp.Union(null, null, null)));
        assertFalse(isValidSetOp(new SetOp.Union("v", compare(BAD_EXPR, null), null)));
        assertFalse(isValidSetOp(new SetOp.Union("v", null, BAD_EXPR)));
    }

    /**
     * Compare needs a non-empty value and Between a non-null one; their children are optional and
     * checked only when set.
     */
    @Test
    public void conditionChecksValueAndNullableChildren() {
        assertTrue(isValidCondition(compare(null, null)));
        assertTrue(isValidCondition(new Condition.Compare("v", EXPR, BOUND, BOUND, BOUND)));
        assertFalse(isValidCondition(new Condition.Compare("", null, null, null, null)));
        assertFalse(isValidCondition(compare(BAD_EXPR, null)));
        // A bad bound in any of Compare's three bound slots fails the condition.
        assertFalse(isValidCondition(compare(null, BAD_BOUND)));
        assertFalse(isValidCondition(new Condition.Compare("v", null, null, BAD_BOUND, null)));
        assertFalse(isValidCondition(new Condition.Compare("v", null, null, null, BAD_BOUND)));

        assertTrue(isValidCondition(new Condition.Between("v", null, null)));
        assertTrue(isValidCondition(new Condition.Between("v", EXPR, BOUND)));
        assertFalse(isValidCondition(new Condition.Between(null, null, null)));
        assertFalse(isValidCondition(new Condition.Between("v", BAD_EXPR, null)));
        assertFalse(isValidCondition(new Condition.Between("v", null, BAD_BOUND)));
    }

    /**
     * Both bounds of a Complex are required, and an empty text in either field of either bound
     * fails it, as does an empty value.
     */
    @Test
    public void complexUpdateNeedsBothNestedBoundsWithValues() {
        assertTrue(isValidUpdate(complex(BOUND)));
        assertFalse(isValidUpdate(complex(null)));
        assertFalse(isValidUpdate(new Update.Complex("v", BOUND, null)));
        assertFalse(isValidUpdate(new Update.Complex("", BOUND, BOUND)));
        assertFalse(isValidUpdate(complex(new Bound("", "1"))));
        assertFalse(isValidUpdate(complex(new Bound("b", ""))));
        assertFalse(isValidUpdate(new Update.Complex("v", BOUND, new Bound("b", ""))));
        assertFalse(isValidUpdate(new Update.Complex("v", BOUND, new Bound("", "1"))));
    }

    /**
     * Each Clause kind checks only its own fields.
     */
    @Test
    public void clauseKindsCheckTheirOwnFields() {
        assertTrue(isValidClause(new Clause.Simple("")));
        assertFalse(isValidClause(new Clause.Simple(null)));

        // A null item list passes, and so do null entries inside a list; the condition and third
        // texts must be present.
        assertTrue(isValidClause(grouped(null, "c", "3")));
        assertTrue(isValidClause(grouped(Arrays.asList(REF, null, STAR), "c", "3")));
        assertFalse(isValidClause(grouped(null, null, "3")));
        assertFalse(isValidClause(grouped(null, "c", null)));

        assertTrue(isValidClause(new Clause.Filter("v", "")));
        assertFalse(isValidClause(new Clause.Filter("v", null)));
        assertFalse(isValidClause(new Clause.Filter(null, "i")));

        // Nested passes with both sources and the target absent and an empty third text, but fails
        // on a null text or on an invalid present child.
        assertTrue(isValidClause(new Clause.Nested(null, null, "", null)));
        assertTrue(isValidClause(new Clause.Nested(new Source.Named("n"), null, "t", new Target.Named("n"))));
        assertFalse(isValidClause(new Clause.Nested(null, null, null, null)));
        assertFalse(isValidClause(new Clause.Nested(null, new Source.Named(null), "t", null)));
        assertFalse(isValidClause(new Clause.Nested(null, null, "t", new Target.Named(null))));

        // A Set's frame is optional but checked when given.
        assertTrue(isValidClause(new Clause.Set("v", null)));
        assertTrue(isValidClause(new Clause.Set("v", FRAME)));
        assertFalse(isValidClause(new Clause.Set(null, FRAME)));
        assertFalse(isValidClause(new Clause.Set("v", new Frame("1", null, "3", "4"))));
    }

    /**
     * Two nodes are equal only if each field matches; changing any one tested field breaks
     * equality.
     */
    @Test
    public void fieldWiseEqualityComparesEachField() {
        assertTrue(equalBound(BOUND, new Bound("b", "1")));
        assertFalse(equalBound(BOUND, new Bound("c", "1")));
        assertFalse(equalBound(BOUND, new Bound("b", "2")));
        assertTrue(equalLimit(new Limits.Limit("1"), new Limits.Limit("1")));
        assertFalse(equalLimit(new Limits.Limit("1"), new Limits.Limit("2")));
        assertTrue(equalSlice(SLICE, new Slice("s", "t")));
        assertFalse(equalSlice(SLICE, new Slice("s", "u")));
        assertTrue(equalExpression(EXPR, new Expression("x", "y", "z")));
        assertFalse(equalExpression(EXPR, new Expression("x", "y", "w")));
        assertTrue(equalFrame(FRAME, new Frame("1", "2", "3", "4")));
        assertFalse(equalFrame(FRAME, new Frame("1", "2", "3", "5")));
        assertTrue(equalRange(RANGE, new Range("1", "2", "3", "4")));
        assertFalse(equalRange(RANGE, new Range("0", "2", "3", "4")));
        final Insert insert = new Insert("1", "2", "3", "4", "5", "6");
        assertTrue(equalInsert(insert, new Insert("1", "2", "3", "4", "5", "6")));
        assertFalse(equalInsert(insert, new Insert("1", "2", "3", "4", "5", "0")));
        assertFalse(equalInsert(insert, new Insert("1", "0", "3", "4", "5", "6")));
    }

    @Test
    public void oneNullSideIsComparedFieldByFieldAgainstNulls() {
        assertFalse(equalFrame(FRAME, null));
        // A plain node against null compares as if the null were a node with every field null, so
        // an all-null Frame or Expression equals null.
        assertTrue(equalFrame(new Frame(null, null, null, null), null));
        assertTrue(equalExpression(null, NULL_EXPR));
        assertTrue(equalPair(new Pair(null, null), null));
        assertTrue(equalSelect(new Select(null, null, null, null), null));
        assertTrue(equalQuery(null, new Query(null, null, null, null, null)));
        // The same holds for children: a null expression or bound equals an all-null one, but not
        // EXPR.
        assertTrue(equalCondition(compare(null, null), compare(NULL_EXPR, new Bound(null, null))));
        assertFalse(equalCondition(compare(null, null), compare(EXPR, null)));
    }

    /**
     * Children go through their own equal methods, so the null rules above apply at every level.
     */
    @Test
    public void nestedNodesAreComparedWithTheirOwnEqualMethods() {
        assertTrue(equalPair(new Pair(null, SLICE), new Pair(null, new Slice("s", "t"))));
        // A slice with set fields against an absent one is unequal.
        assertFalse(equalPair(new Pair(SLICE, null), new Pair(null, null)));
        assertFalse(equalPair(new Pair(null, SLICE), new Pair(null, null)));
        final Select select = new Select("v", "i", "e", new Pair(SLICE, null));
        assertTrue(equalSelect(select, new Select("v", "i", "e", new Pair(SLICE, null))));
        assertFalse(equalSelect(select, SELECT));
        assertFalse(equalSelect(select, new Select("v", "i", "x", new Pair(SLICE, null))));

        final Order order = new Order("e", new Join.Using("v"), null);
        assertTrue(equalOrder(order, new Order("e", new Join.Using("v"), null)));
        assertFalse(equalOrder(order, new Order("f", new Join.Using("v"), null)));
        assertFalse(equalOrder(order, new Order("e", new Join.Using("w"), null)));
        // Join has kinds, so a null join never equals a present one.
        assertFalse(equalOrder(order, new Order("e", new Join.Using("v"), new Join.Using("v"))));

        final Query query = new Query("v", RANGE, "e", SELECT, EXPR);
        assertTrue(equalQuery(query, new Query("v", RANGE, "e", SELECT, EXPR)));
        assertFalse(equalQuery(query, new Query("w", RANGE, "e", SELECT, EXPR)));
        // A null range differs from RANGE because RANGE's fields are not null.
        assertFalse(equalQuery(query, new Query("v", null, "e", SELECT, EXPR)));
        assertFalse(equalQuery(query, new Query("v", RANGE, "f", SELECT, EXPR)));
        assertFalse(equalQuery(query, new Query("v", RANGE, "e", null, EXPR)));
        assertFalse(equalQuery(query, new Query("v", RANGE, "e", SELECT, null)));

        final SetOp union = new SetOp.Union("v", compare(null, null), EXPR);
        assertTrue(equalSetOp(union, new SetOp.Union("v", compare(null, null), EXPR)));
        assertFalse(equalSetOp(union, null));
        assertFalse(equalSetOp(union, new SetOp.Union("w", compare(null, null), EXPR)));
        // Condition has kinds too: a null condition differs from a present Compare even when that
        // Compare's children are null.
        assertFalse(equalSetOp(union, new SetOp.Union("v", null, EXPR)));
        assertFalse(equalSetOp(union, new SetOp.Union("v", compare(null, null), null)));
    }

    /**
     * A kind mismatch is unequal even when shared fields agree, for example Named n against
     * Subquery n.
     */
    @Test
    public void differentKindsAreNeverEqual() {
        assertTrue(equalOperand(STAR, new Operand.Star()));
        assertFalse(equalOperand(STAR, REF));
        assertFalse(equalOperand(REF, STAR));
        assertTrue(equalOperand(REF, new Operand.Ref("a")));
        assertFalse(equalOperand(REF, new Operand.Ref("b")));

        assertTrue(equalJoin(new Join.On("a", "v"), new Join.On("a", "v")));
        assertFalse(equalJoin(new Join.On("a", "v"), new Join.On("b", "v")));
        assertFalse(equalJoin(new Join.On("a", "v"), new Join.On("a", "w")));
        assertFalse(equalJoin(new Join.On("a", "v"), new Join.Using("v")));
        assertTrue(equalJoin(new Join.Using("v"), new Join.Using("v")));
        assertFalse(equalJoin(new Join.Using("v"), new Join.Using("w")));
        assertFalse(equalJoin(new Join.Using("v"), new Join.On("a", "v")));

        assertTrue(equalSource(new Source.Subquery("q", "a"), new Source.Subquery("q", "a")));
        assertFalse(equalSource(new Source.Subquery("q", "a"), new Source.Subquery("q", "b")));
        assertFalse(equalSource(new Source.Subquery("q", "a"), new Source.Named("q")));
        assertTrue(equalSource(new Source.Named("n"), new Source.Named("n")));
        assertFalse(equalSource(new Source.Named("n"), new Source.Named("m")));
        assertFalse(equalSource(new Source.Named("n"), new Source.Subquery("n", null)));

        assertTrue(equalTarget(new Target.Table("t", "a"), new Target.Table("t", "a")));
        assertFalse(equalTarget(new Target.Table("t", "a"), new Target.Table("u", "a")));
        assertFalse(equalTarget(new Target.Table("t", "a"), new Target.Named("t")));
        assertTrue(equalTarget(new Target.Named("n"), new Target.Named("n")));
        assertFalse(equalTarget(new Target.Named("n"), new Target.Named("m")));
        assertFalse(equalTarget(new Target.Named("n"), new Target.Table("n", null)));
    }

    @Test
    public void conditionKindsCompareValueAndChildren() {
        final Condition full = new Condition.Compare("v", EXPR, BOUND, BOUND, BOUND);
        assertTrue(equalCondition(full, new Condition.Compare("v", EXPR, BOUND, BOUND, BOUND)));
        assertFalse(equalCondition(full, new Condition.Compare("w", EXPR, BOUND, BOUND, BOUND)));
        assertFalse(equalCondition(full, new Condition.Compare("v", BAD_EXPR, BOUND, BOUND, BOUND)));
        assertFalse(equalCondition(full, new Condition.Compare("v", EXPR, BAD_BOUND, BOUND, BOUND)));
        assertFalse(equalCondition(full, new Condition.Compare("v", EXPR, BOUND, BAD_BOUND, BOUND)));
        assertFalse(equalCondition(full, new Condition.Compare("v", EXPR, BOUND, BOUND, BAD_BOUND)));
        // Compare against Between with the same value and children is still unequal.
        assertFalse(equalCondition(full, new Condition.Between("v", EXPR, BOUND)));

        final Condition between = new Condition.Between("v", null, BOUND);
        assertTrue(equalCondition(between, new Condition.Between("v", null, BOUND)));
        assertFalse(equalCondition(between, new Condition.Between("w", null, BOUND)));
        // Between's null expression matches only a null expression; against EXPR it is unequal.
        assertFalse(equalCondition(between, new Condition.Between("v", EXPR, BOUND)));
        assertFalse(equalCondition(between, new Condition.Between("v", null, BAD_BOUND)));
        assertFalse(equalCondition(between, compare(null, BOUND)));
    }

    @Test
    public void updateKindsCompareTheirFields() {
        assertTrue(equalUpdate(new Update.Assign("a", "1"), new Update.Assign("a", "1")));
        assertFalse(equalUpdate(new Update.Assign("a", "1"), new Update.Assign("b", "1")));
        assertFalse(equalUpdate(new Update.Assign("a", "1"), new Update.Assign("a", "2")));
        assertFalse(equalUpdate(new Update.Assign("a", "1"), new Update.Increment("1")));
        assertTrue(equalUpdate(new Update.Increment("1"), new Update.Increment("1")));
        assertFalse(equalUpdate(new Update.Increment("1"), new Update.Increment("2")));
        assertFalse(equalUpdate(new Update.Increment("1"), null));

        assertTrue(equalUpdate(complex(BOUND), complex(new Bound("b", "1"))));
        assertTrue(equalUpdate(complex(null), complex(null)));
        // A null middle bound equals Bound(null, null) but not BOUND.
        assertTrue(equalUpdate(complex(null), complex(new Bound(null, null))));
        assertFalse(equalUpdate(complex(null), complex(BOUND)));
        assertFalse(equalUpdate(complex(BOUND), complex(new Bound("b", "2"))));
        assertFalse(equalUpdate(complex(BOUND), new Update.Complex("w", BOUND, BOUND)));
        assertFalse(equalUpdate(complex(BOUND), new Update.Complex("v", BOUND, null)));
        assertFalse(equalUpdate(complex(BOUND), new Update.Complex("v", BOUND, new Bound("b", "2"))));
        assertFalse(equalUpdate(complex(BOUND), new Update.Assign("b", "1")));
    }

    /**
     * A null item list counts as empty, and items are compared pairwise in order, so a reordered
     * or shorter list is unequal.
     */
    @Test
    public void groupedClausesCompareItemsInOrderWithNullListAsEmpty() {
        final List<Operand> items = Arrays.asList(REF, STAR);
        assertTrue(equalClause(grouped(null, "c", "3"), grouped(Collections.emptyList(), "c", "3")));
        assertTrue(equalClause(grouped(Collections.emptyList(), "c", "3"), grouped(null, "c", "3")));
        assertTrue(equalClause(grouped(items, "c", "3"), grouped(Arrays.asList(REF, STAR), "c", "3")));
        assertFalse(equalClause(grouped(items, "c", "3"), grouped(Arrays.asList(STAR, REF), "c", "3")));
        assertFalse(equalClause(grouped(items, "c", "3"), grouped(Arrays.asList(REF), "c", "3")));
        assertFalse(equalClause(grouped(items, "c", "3"), grouped(items, "d", "3")));
        assertFalse(equalClause(grouped(items, "c", "3"), grouped(items, "c", "4")));
        // The remaining Grouped fields, the value, the second text and the 1 and 2 texts, are
        // compared as well.
        assertFalse(equalClause(grouped(items, "c", "3"), new Clause.Grouped("x", "a", "c", items, "1", "2", "3")));
        assertFalse(equalClause(grouped(items, "c", "3"), new Clause.Grouped("v", "x", "c", items, "1", "2", "3")));
        assertFalse(equalClause(grouped(items, "c", "3"), new Clause.Grouped("v", "a", "c", items, "x", "2", "3")));
        assertFalse(equalClause(grouped(items, "c", "3"), new Clause.Grouped("v", "a", "c", items, "1", "x", "3")));
        assertFalse(equalClause(grouped(items, "c", "3"), new Clause.Simple("v")));
    }

    @Test
    public void otherClauseKindsCompareTheirFields() {
        assertTrue(equalClause(new Clause.Simple("v"), new Clause.Simple("v")));
        assertFalse(equalClause(new Clause.Simple("v"), new Clause.Simple("w")));
        assertFalse(equalClause(new Clause.Simple("v"), new Clause.Set("v", null)));

        assertTrue(equalClause(new Clause.Filter("v", "i"), new Clause.Filter("v", "i")));
        // A null second text on either side still compares equal, while two different set texts do
        // not.
        assertTrue(equalClause(new Clause.Filter("v", "i"), new Clause.Filter("v", null)));
        assertTrue(equalClause(new Clause.Filter("v", null), new Clause.Filter("v", "i")));
        assertFalse(equalClause(new Clause.Filter("v", "i"), new Clause.Filter("v", "j")));
        assertFalse(equalClause(new Clause.Filter("v", "i"), new Clause.Filter("w", "i")));
        assertFalse(equalClause(new Clause.Filter("v", "i"), new Clause.Simple("v")));

        final Source source = new Source.Named("n");
        final Target target = new Target.Named("t");
        final Clause nested = new Clause.Nested(source, null, "x", target);
        assertTrue(equalClause(nested, new Clause.Nested(new Source.Named("n"), null, "x", new Target.Named("t"))));
        // Nested's third text behaves the same way; its sources and target follow the kinded rule,
        // so null against a present one is unequal.
        assertTrue(equalClause(nested, new Clause.Nested(source, null, null, target)));
        assertFalse(equalClause(nested, new Clause.Nested(null, null, "x", target)));
        assertFalse(equalClause(nested, new Clause.Nested(source, source, "x", target)));
        assertFalse(equalClause(nested, new Clause.Nested(source, null, "y", target)));
        assertFalse(equalClause(nested, new Clause.Nested(source, null, "x", null)));
        assertFalse(equalClause(nested, new Clause.Filter("v", "x")));

        assertTrue(equalClause(new Clause.Set("v", FRAME), new Clause.Set("v", new Frame("1", "2", "3", "4"))));
        assertFalse(equalClause(new Clause.Set("v", FRAME), new Clause.Set("w", FRAME)));
        // A Set with FRAME differs from one with no frame, since FRAME's fields are all set.
        assertFalse(equalClause(new Clause.Set("v", FRAME), new Clause.Set("v", null)));
        assertFalse(equalClause(new Clause.Set("v", null), new Clause.Simple("v")));
    }
}
