// Loads drinks.json into the Parse Server when it has no drinks yet: the Flags first, then the Drinks with their relation to them.
const { appId, masterKey } = require('./config.json');
const headers = { 'X-Parse-Application-Id': appId, 'X-Parse-Master-Key': masterKey, 'Content-Type': 'application/json' };

async function call(method, path, body) {
  const reply = await (await fetch('http://127.0.0.1:1337/parse' + path, { method, headers, body: JSON.stringify(body) })).json();
  if (reply.error) throw new Error(`${method} ${path}: ${reply.error}`);
  return reply;
}

(async () => {
  const { results } = await call('GET', '/classes/Drinks?limit=1&keys=objectId');
  if (results.length) return console.log('The server has its drinks already.');
  const drinks = require('./drinks.json');
  const flagIds = {};
  for (const name of new Set(drinks.flatMap(drink => drink.flags || []))) {
    flagIds[name] = (await call('POST', '/classes/Flags', { name })).objectId;
  }
  for (const { flags = [], ...drink } of drinks) {
    const objects = flags.map(name => ({ __type: 'Pointer', className: 'Flags', objectId: flagIds[name] }));
    await call('POST', '/classes/Drinks', objects.length ? { ...drink, flags: { __op: 'AddRelation', objects } } : drink);
  }
  console.log(`Loaded ${drinks.length} drinks.`);
})().catch(error => { console.error(error.message); process.exit(1); });
