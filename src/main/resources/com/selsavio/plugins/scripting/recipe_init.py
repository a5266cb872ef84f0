# Runs before each recipe's code, after PLATFORM is set: the order and value classes a recipe
# works with. A recipe defines ORDER_FUNCTION itself.
from com.selsavio.orders import Order, OrderAddress, OrderBox, OrderItem
from com.selsavio.util import DBBoolean, DBDecimal, DBInt, DBLong, DBMoney, DBString, DBWeight
